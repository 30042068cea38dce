/*
 * Lets callers report a message as a warning, notification or error; IoC supplies the toast-based
 * implementation.
 */
package code43w.planificador;

/**
 * Shows a message to the user, in one of three kinds.
 */
public interface IMessage {

    void showWarning(String message);

    void showNotification(String message);

    void showError(String message);
}
