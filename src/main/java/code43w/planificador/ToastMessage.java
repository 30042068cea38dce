/*
 * Implements IMessage with long-duration Android toasts. The warning, notification and error
 * methods differ only in their background drawable, and each gives the toast 25 pixels of padding
 * on every side. The toast is built from the context given to the constructor, and each call shows
 * a new toast.
 */
package code43w.planificador;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastMessage implements IMessage {

    private Context context = null;

    public ToastMessage(Context context){
        this.context = context;
    }

    @Override
    public void showWarning(String message) {
        Toast toast = Toast.makeText(this.context, message, Toast.LENGTH_LONG);
        // Restyles the toast's default view instead of setting a custom layout, so the text keeps
        // its usual look on the new background.
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.warningmessage);
        view.setPadding(25, 25, 25, 25);
        toast.show();
    }

    @Override
    public void showNotification(String message) {
        Toast toast = Toast.makeText(this.context, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.notificationmessage);
        view.setPadding(25, 25, 25, 25);
        toast.show();
    }

    @Override
    public void showError(String message) {
        Toast toast = Toast.makeText(this.context, message, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.errormessage);
        view.setPadding(25, 25, 25, 25);
        toast.show();
    }
}
