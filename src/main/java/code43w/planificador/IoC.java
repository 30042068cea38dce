/*
 * Builds a fresh ToastMessage on every call, typed as IMessage, so nothing is cached.
 */
package code43w.planificador;

import android.content.Context;

/**
 * Hands out the services that the activities use.
 */
public class IoC {

    public static IMessage getMessageService(Context context) {
        return new ToastMessage(context);
    }
}
