/*
 * Drives MainActivity end to end. Test rows are served as the SMS inbox through a content
 * provider. It checks that the splash opens, that only the query reply is listed and that it
 * expands to show its body. It also checks that a point returned by the map picker shows as a
 * toast, and that without READ_SMS the activity asks for it and imports nothing.
 */
package code43w.planificador;

import static android.Manifest.permission.READ_SMS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Test-side stand-in for Android's SMS inbox: one query reply and one other message.
     */
    public static class Inbox extends ContentProvider {
        /**
         * Returning true marks the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and sort order, and always returns the same two
         * rows in this order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor inbox = new MatrixCursor(new String[]{"body", "address", "date"});
            // Not a query reply, so the activity should store and list nothing for it.
            inbox.addRow(new Object[]{"Hola, nos vemos mañana", "5352", "1709300000000"});
            // A reply whose first line names the SUELOS token and whose second line is the body.
            inbox.addRow(new Object[]{"CONSULTA: SUELOS\nSuelo ferralítico", "5353", "1709305445000"});
            return inbox;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Starts the activity with the package's launch intent and runs it through create, start and
     * resume; there is no saved state, so the splash is started.
     */
    private MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("code43w.planificador");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void opensSplashListsInboxRepliesAndShowsAPickedPoint() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        // Granted before launch so that onCreate imports the inbox at once instead of waiting for
        // a permission callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_SMS);
        MainActivity activity = launch();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListView list = activity.findViewById(R.id.list);
        // Lays out the list's children so getChildCount and getChildAt reflect the adapter.
        shadowOf(list).populateItems();
        // Of the two inbox rows, only the query reply was stored.
        assertEquals(1, list.getChildCount());
        assertEquals("Suelos", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // The click toggles the row's expanded flag; the list is laid out again to pick up the new
        // text.
        shadowOf(list).performItemClick(0);
        shadowOf(list).populateItems();
        // Once expanded, text2 is the date and time, a line break, then the body, so part 1 of the
        // split is the body.
        assertEquals("Suelo ferralítico", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString().split("\n")[1]);

        activity.findViewById(R.id.map).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapaDinamicoActivity.class.getName(), picker.getComponent().getClassName());
        // Feeds the picker's reply back to the activity as if the map had returned it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("latitude", "21.5").putExtra("longitude", "-79.6"));
        assertEquals("21.5, -79.6", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutReadSmsAsksAndReadsNothing() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        MainActivity activity = launch();
        // With READ_SMS not granted, onCreate requests it.
        assertEquals(READ_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing was imported, so the stored table and the list are empty.
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getCount());
    }
}
