/*
 * Runs the app's main screen. On first creation it starts the splash. It imports the SMS inbox
 * into the local table through SMSModel and lists the stored replies, where a tap on a row shows
 * or hides its body. A button opens the map picker, and any point it returns is shown as a
 * notification. The inbox import runs only once READ_SMS is granted, either at once or after the
 * permission callback. The list is rebuilt from the database each time.
 */
package code43w.planificador;

import static android.Manifest.permission.READ_SMS;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The launcher: opens the splash, imports the query replies from the SMS inbox, lists the stored
 * replies and opens the map picker, showing the point it returns.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code for READ_SMS, matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_SMS = 5001;
    /**
     * Request code for the map picker; onActivityResult handles only results carrying this code.
     */
    private final int REQUEST_MAP = 1;

    /**
     * Assigned in onCreate before showMessages first runs; showMessages replaces its adapter each
     * time.
     */
    private ListView list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The splash opens only on a fresh start, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) startActivity(new Intent(this, SplashActivity.class));

        // The anonymous listener needs the activity itself, because inside it this refers to the
        // listener.
        final MainActivity activity = this;

        findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, MapaDinamicoActivity.class), REQUEST_MAP);
            }
        });

        this.list = findViewById(R.id.list);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds SMSModel objects, so the clicked item is the same object that
                // getView reads.
                SMSModel sms = (SMSModel) parent.getItemAtPosition(position);
                // Flipping the flag and then calling notifyDataSetChanged redraws the row, so
                // getView adds or drops the body under the date line.
                sms.is_expanded(!sms.is_expanded());
                ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });

        // The request is asynchronous, so showMessages below runs anyway and lists only what is
        // already stored; the callback runs it again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, READ_SMS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{READ_SMS}, REQUEST_PERMISSION_SMS);
        this.showMessages();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // grantResults is empty when the request is cancelled, so the length check comes before
        // reading the first entry.
        if (requestCode == REQUEST_PERMISSION_SMS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            this.showMessages();
    }

    /**
     * Imports the inbox, oldest first, when READ_SMS is granted, then lists what is stored.
     */
    private void showMessages() {
        // Checked again here because this method runs both from onCreate and from the permission
        // callback.
        if (ActivityCompat.checkSelfPermission(this, READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            // A null projection gives every column, and sorting by date gives oldest first, so
            // replies are stored in the order they arrived.
            Cursor inbox = getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, "date");
            if (inbox != null) {
                while (inbox.moveToNext()) new SMSModel(this, inbox);
                inbox.close();
            }
        }
        // simple_list_item_2 has two lines, text1 and text2; the adapter fills text1 with
        // toString, which getView then overwrites.
        this.list.setAdapter(new ArrayAdapter<SMSModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new SMSModel(this).loadFromDataBase()) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView when one is given, so both lines are always set
                // again below.
                View row = super.getView(position, convertView, parent);
                SMSModel sms = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(sms.getTokenInNaturalLanguage());
                ((TextView) row.findViewById(android.R.id.text2)).setText(sms.getDate() + " " + sms.getTime() + (sms.is_expanded() ? "\n" + sms.getBody() : ""));
                return row;
            }
        });
    }

    /**
     * Only a RESULT_OK reply to REQUEST_MAP with a non-empty latitude is shown, as "latitude,
     * longitude"; for example, 21.5 and -79.6 become the notification "21.5, -79.6".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns empty strings when no point was picked.
        if (requestCode == REQUEST_MAP && resultCode == Activity.RESULT_OK && !data.getStringExtra("latitude").equals(""))
            IoC.getMessageService(this).showNotification(data.getStringExtra("latitude") + ", " + data.getStringExtra("longitude"));
    }
}
