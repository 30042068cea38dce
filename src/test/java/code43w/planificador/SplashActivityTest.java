/*
 * Checks that the splash closes when tapped, or by itself once three seconds have passed.
 */
package code43w.planificador;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void tapClosesIt() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // A click on the root layout finishes the splash.
        activity.findViewById(R.id.mainlayout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesByItselfAfterThreeSeconds() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // At 2.5 seconds the splash is still open, and half a second later it has closed, so its
        // timer fires after 2.5 seconds and no later than 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }
}
