/*
 * Checks that each of the three message kinds shows as a long toast with its own background and
 * 25-pixel padding on the left and bottom.
 */
package code43w.planificador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastMessageTest {

    /**
     * Reads the latest toast and checks its text, its long duration, the drawable resource its
     * background came from, and its left and bottom padding.
     */
    private void assertLatestToast(String text, int background) {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // getCreatedFromResId ties the background to the drawable resource it was loaded from.
        assertEquals(background, shadowOf(view.getBackground()).getCreatedFromResId());
        assertEquals(25, view.getPaddingLeft());
        assertEquals(25, view.getPaddingBottom());
    }

    @Test
    public void eachKindShowsALongToastOnItsOwnBackground() {
        // Goes through IoC, so the test covers the service that the activities actually receive.
        IMessage messages = IoC.getMessageService(RuntimeEnvironment.getApplication());
        messages.showWarning("Cuidado");
        assertLatestToast("Cuidado", R.drawable.warningmessage);
        messages.showNotification("Aviso");
        assertLatestToast("Aviso", R.drawable.notificationmessage);
        messages.showError("Fallo");
        assertLatestToast("Fallo", R.drawable.errormessage);
    }
}
