/*
 * Gives every toast made through Toast.makeText a real message view, so ToastMessage can set its
 * background and padding and tests can read them.
 */
package code43w.planificador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test-side stand-in for a target-28 device's Toast.makeText, which gives the toast the platform's
 * transient_notification view (Robolectric's ShadowToast leaves it null) for ToastMessage to style.
 */
@Implements(Toast.class)
public class TargetToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Going through ShadowToast records the toast, so getLatestToast and getTextOfLatestToast
        // still find it.
        Toast toast = ShadowToast.makeText(context, text, duration);
        View view = LayoutInflater.from(context).inflate(com.android.internal.R.layout.transient_notification, null);
        ((TextView) view.findViewById(com.android.internal.R.id.message)).setText(text);
        // Without this view, toast.getView would return null and the background and padding checks
        // could not run.
        toast.setView(view);
        return toast;
    }
}
