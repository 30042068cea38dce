/*
 * Models a query reply message stored in the SQLite table "sms", turning raw text into a saved
 * record and saved records back into objects. The cursor and string constructors split the text
 * into lines, lowercase the first line and strip "consulta: " to get the token. If the token
 * matches one of ten string resources and no row has the same code, they save the rest of the
 * text. After construction, id is -1 when nothing was saved (empty text, unknown token or
 * duplicate code) and 0 when a row was inserted. loadFromDataBase rebuilds every row with its
 * stored id and a formatted Spanish date and time.
 */
package code43w.planificador;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

public class SMSModel {

    /**
     * Used both to open the database and to read the token string resources.
     */
    private Context contex = null;

    private int id = 0;
    private String code = "";
    private String token = "";
    private String address = "";
    private String datetime = "";
    private String date = "";
    private String time = "";
    private String body = "";
    /**
     * Display state only: it is never saved or loaded, and the setter returns this so calls can be
     * chained.
     */
    private boolean is_expanded = false;

    public SMSModel(Context contex) {
        this.contex = contex;
    }

    /**
     * The cursor must already sit on a row that has "body", "address" and "date" columns.
     */
    public SMSModel(Context contex, Cursor sms) {
        this.contex = contex;
        this.id = -1;
        this.body = sms.getString(sms.getColumnIndex("body"));
        if (!this.body.equals("")) {
            // Splits on both "\n" and "\r\n" line ends.
            String[] bodylines = this.body.split("\\r?\\n");
            // Lowercasing comes first, so "Consulta: Abc" becomes "abc"; replace removes every
            // "consulta: " in the line, not only a leading one.
            this.token = bodylines[0].toLowerCase().replace("consulta: ", "");
            if (this.isValidToken()) {
                // The duplicate key joins sender and timestamp, so "123" and "1500" give
                // "123-1500"; reading the same message again finds this code and saves nothing.
                this.code = sms.getString(sms.getColumnIndex("address")) + "-" + sms.getString(sms.getColumnIndex("date"));
                if (!this.existsInDataBase()) {
                    this.id = 0;
                    this.address = sms.getString(sms.getColumnIndex("address"));
                    this.datetime = sms.getString(sms.getColumnIndex("date"));
                    this.processDateTime();
                    // The stored body drops the token line and joins the rest with "\n"; a message
                    // with only the token line is stored with an empty body.
                    this.body = (bodylines.length > 1) ? bodylines[1] : "";
                    for (int i=2; i<bodylines.length; i++) this.body += "\n" + bodylines[i];
                    this.save();
                }
            }
        }
    }

    /**
     * Stores text that did not come from the SMS inbox, under address "web" and the current time
     * in milliseconds. Two calls within the same millisecond build the same code, so the second is
     * treated as a duplicate and not saved.
     */
    public SMSModel(Context contex, String message){
        this.contex = contex;
        this.id = -1;
        this.body = message;
        if (!this.body.equals("")) {
            String[] bodylines = this.body.split("\\r?\\n");
            this.token = bodylines[0].toLowerCase().replace("consulta: ", "");
            if (this.isValidToken()) {
                this.address = "web";
                this.datetime = String.valueOf(System.currentTimeMillis());
                this.code = this.address + "-" + this.datetime;
                if (!this.existsInDataBase()) {
                    this.id = 0;
                    this.processDateTime();
                    this.body = (bodylines.length > 1) ? bodylines[1] : "";
                    for (int i=2; i<bodylines.length; i++) this.body += "\n" + bodylines[i];
                    this.save();
                }
            }
        }
    }

    /**
     * True when at least one row has this code; false when the count query returns no row.
     */
    private boolean existsInDataBase() {
        boolean exists = false;
        SQLite dbconnection = new SQLite(this.contex);
        SQLiteDatabase database = dbconnection.connect();
        Cursor record = database.rawQuery("select count(*) AS cantidad from sms where code=?", new String[] { this.code }, null);
        if (record.moveToFirst()){
            int cantidad = record.getInt(record.getColumnIndex("cantidad"));
            database.close();
            dbconnection.close();
            exists = cantidad > 0;
        }
        record.close();
        return exists;
    }

    /**
     * Writes the five text fields. The instance's id is not updated from the insert and stays 0.
     */
    private void save(){
        SQLite dbconnection = new SQLite(this.contex);
        SQLiteDatabase database = dbconnection.connect();
        ContentValues row = new ContentValues();
        row.put("code", this.code);
        row.put("token", this.token);
        row.put("address", this.address);
        row.put("datetime", this.datetime);
        row.put("body", this.body);
        database.insert("sms", "", row);
        database.close();
        dbconnection.close();
    }

    /**
     * Needs only the context of the instance it is called on, and returns a new list of fresh
     * instances in descending id order; the list is empty when the table has no rows.
     */
    public ArrayList<SMSModel> loadFromDataBase(){
        ArrayList<SMSModel> messages = new ArrayList<>();
        SQLite dbconnection = new SQLite(this.contex);
        SQLiteDatabase database = dbconnection.connect();
        Cursor record = database.rawQuery("select * from sms order by id desc", null, null);
        if (record.moveToFirst()) {
            do {
                SMSModel message = new SMSModel(this.contex);
                message.id = record.getInt(record.getColumnIndex("id"));
                message.code = record.getString(record.getColumnIndex("code"));
                message.token = record.getString(record.getColumnIndex("token"));
                message.address = record.getString(record.getColumnIndex("address"));
                message.datetime = record.getString(record.getColumnIndex("datetime"));
                message.body = record.getString(record.getColumnIndex("body"));
                // Stored rows keep only the raw milliseconds, so the readable date and time are
                // rebuilt here.
                message.processDateTime();
                messages.add(message);
            } while(record.moveToNext());
        }
        record.close();
        database.close();
        dbconnection.close();
        return messages;
    }

    public int getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Tokens are kept lowercase, because they are compared in lowercase, and are shown in
     * uppercase.
     */
    public String getToken() {
        return this.token.toUpperCase();
    }

    public String getAddress() {
        return this.address;
    }

    public String getDate() {
        return this.date;
    }

    public String getTime() {
        return this.time;
    }

    public String getBody() {
        return this.body;
    }

    public boolean is_expanded(){ return this.is_expanded; }

    public SMSModel is_expanded(boolean is_expanded) {
        this.is_expanded = is_expanded;
        return this;
    }

    /**
     * datetime must be a decimal string of epoch milliseconds, or Long.valueOf throws
     * NumberFormatException. Day 15 of month 8 gives "15 de Agosto del " followed by the
     * four-digit year, while day 1 is written "1ro".
     */
    private void processDateTime(){
        Date tempdate = new Date(Long.valueOf(this.datetime));
        int day = Integer.valueOf(DateFormat.format("d", tempdate).toString());
        int month = Integer.valueOf(DateFormat.format("M", tempdate).toString());
        int year = Integer.valueOf(DateFormat.format("yyyy", tempdate).toString());
        this.date = "";
        if (day == 1) this.date = "1ro"; else this.date = String.valueOf(day);
        String[] month_names = new String[] {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
        // "M" yields 1 to 12, so month-1 indexes the twelve names from 0 to 11.
        this.date += " de " + month_names[month-1] + " del " + String.valueOf(year);
        // Twelve-hour clock with an AM/PM marker, for example "03:07:09 PM".
        this.time = DateFormat.format("hh:mm:ss a", tempdate).toString();
    }

    /**
     * The token has already been lowercased, so a resource can match only if its own text is
     * lowercase.
     */
    private boolean isValidToken(){
        return (
            this.token.equals(this.contex.getResources().getString(R.string.meteorologia_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.hidrologia_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.suelos_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.bases_productivas_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.logistica_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.satelital_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.laboratorios_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.agroquimico_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.delegaciones_token)) ||
            this.token.equals(this.contex.getResources().getString(R.string.donde_estoy_token))
        );
    }

    /**
     * Checks the tokens in the same order as isValidToken and returns the Spanish label of the
     * first match, or "" for an unknown token.
     */
    public String getTokenInNaturalLanguage() {
        return (
                this.token.equals(this.contex.getResources().getString(R.string.meteorologia_token)) ? "Meteorología" :
                this.token.equals(this.contex.getResources().getString(R.string.hidrologia_token)) ? "Hidrología" :
                this.token.equals(this.contex.getResources().getString(R.string.suelos_token)) ? "Suelos" :
                this.token.equals(this.contex.getResources().getString(R.string.bases_productivas_token)) ? "Bases productivas" :
                this.token.equals(this.contex.getResources().getString(R.string.logistica_token)) ? "Logística" :
                this.token.equals(this.contex.getResources().getString(R.string.satelital_token)) ? "Satelital" :
                this.token.equals(this.contex.getResources().getString(R.string.laboratorios_token)) ? "Laboratorios" :
                this.token.equals(this.contex.getResources().getString(R.string.agroquimico_token)) ? "Agroquímico" :
                this.token.equals(this.contex.getResources().getString(R.string.delegaciones_token)) ? "Delegaciones" :
                this.token.equals(this.contex.getResources().getString(R.string.donde_estoy_token)) ? "¿Dónde estoy?" :
                ""
        );
    }
}
