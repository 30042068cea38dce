package code43w.planificador;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks how SMSModel turns inbox rows and web replies into stored rows. A row is stored only when
 * it is new, non-empty and names a known token. The header line is dropped, and CRLF in the body
 * becomes LF. It also checks how loadFromDataBase orders the rows and formats their date and time.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSModelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a one-row cursor already moved to its row, as the activity's loop leaves it, with the
     * date in milliseconds as a string.
     */
    private SMSModel fromInbox(String body, String address, long date) {
        MatrixCursor inbox = new MatrixCursor(new String[]{"body", "address", "date"});
        inbox.addRow(new Object[]{body, address, String.valueOf(date)});
        inbox.moveToFirst();
        return new SMSModel(this.context, inbox);
    }

    @Test
    public void storesEachKnownQueryReplyFromTheInboxOnce() {
        // GregorianCalendar months start at zero, so 2 is the third month.
        long date = new GregorianCalendar(2024, 2, 1, 15, 4, 5).getTimeInMillis();
        SMSModel sms = fromInbox("CONSULTA: METEOROLOGIA\nLluvia\r\nViento", "5353", date);
        // An id of 0 means the row was stored.
        assertEquals(0, sms.getId());
        // The code is the address, a dash and the date in milliseconds; it is the key used to skip
        // duplicates.
        assertEquals("5353-" + date, sms.getCode());
        assertEquals("Lluvia\nViento", sms.getBody());
        // The same address and date again gives -1, so nothing is stored.
        assertEquals(-1, fromInbox("CONSULTA: METEOROLOGIA\nLluvia\r\nViento", "5353", date).getId());
        // An unknown token gives -1.
        assertEquals(-1, fromInbox("CONSULTA: CLIMA\nLluvia", "5353", date + 1).getId());
        // An empty body gives -1.
        assertEquals(-1, fromInbox("", "5353", date + 2).getId());
        // A header with no body lines is still stored, with an empty body.
        assertEquals("", fromInbox("CONSULTA: SUELOS", "5353", date + 3).getBody());
        // Only the first reply and the SUELOS reply were stored.
        assertEquals(2, new SMSModel(this.context).loadFromDataBase().size());
    }

    @Test
    public void storesAWebReplyUnderAddressWeb() {
        // The header is accepted in lower case, and the token donde_estoy maps to its accented
        // question.
        SMSModel sms = new SMSModel(this.context, "consulta: donde_estoy\nCamagüey");
        assertEquals(0, sms.getId());
        assertEquals("web", sms.getAddress());
        assertEquals("web-", sms.getCode().substring(0, 4));
        SMSModel stored = new SMSModel(this.context).loadFromDataBase().get(0);
        assertEquals("Camagüey", stored.getBody());
        assertEquals("¿Dónde estoy?", stored.getTokenInNaturalLanguage());
        // A second web reply is stored too, even with no body line.
        assertEquals(0, new SMSModel(this.context, "consulta: suelos").getId());
    }

    @Test
    public void listsNewestFirstWithSpanishDateAndTwelveHourTime() {
        fromInbox("CONSULTA: METEOROLOGIA\nLluvia", "5353", new GregorianCalendar(2024, 2, 1, 15, 4, 5).getTimeInMillis());
        fromInbox("CONSULTA: BASES_PRODUCTIVAS\nCaña", "5353", new GregorianCalendar(2023, 11, 15, 9, 30, 0).getTimeInMillis());
        ArrayList<SMSModel> messages = new SMSModel(this.context).loadFromDataBase();
        assertEquals(2, messages.size());
        // The row stored last comes first, even though its message date is earlier.
        assertEquals("Bases productivas", messages.get(0).getTokenInNaturalLanguage());
        assertEquals("BASES_PRODUCTIVAS", messages.get(0).getToken());
        // Month index 11 gives Diciembre, while the other row's first day is written as 1ro.
        assertEquals("15 de Diciembre del 2023", messages.get(0).getDate());
        // Time is twelve-hour with zero-padded fields, so hour 15 becomes 03 PM.
        assertEquals("09:30:00 AM", messages.get(0).getTime());
        assertEquals("Meteorología", messages.get(1).getTokenInNaturalLanguage());
        assertEquals("1ro de Marzo del 2024", messages.get(1).getDate());
        assertEquals("03:04:05 PM", messages.get(1).getTime());
    }
}
