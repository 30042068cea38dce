/*
 * Shows the splash layout and closes itself after three seconds or as soon as the main layout is
 * tapped, whichever comes first.
 */
package code43w.planificador;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class SplashActivity extends AppCompatActivity {

    private LinearLayout mainlayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        this.mainlayout = findViewById(R.id.mainlayout);

        final SplashActivity activity = this;

        this.mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { activity.finish(); }
        });

        // The delayed runnable is not removed on a tap, so after an early tap finish is still
        // called once more, on the closing activity, when the three seconds end.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 3000);

    }
}
