/*
 * Opens the app's SQLite file and creates the sms table on first use; connect returns a writable
 * handle.
 */
package code43w.planificador;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, which holds the query replies in table sms.
 */
public class SQLite extends SQLiteOpenHelper {

    public SQLite(Context context) {
        // Schema version 1; Android calls onUpgrade only when this number rises.
        super(context, "planificador.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each reply keeps its source code, token, address, date-time and body.
        database.execSQL("create table sms (id integer primary key autoincrement, code text, token text, address text, datetime text, body text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase connect() {
        return this.getWritableDatabase();
    }
}
