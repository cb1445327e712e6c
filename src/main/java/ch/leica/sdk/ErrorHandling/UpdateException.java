/*
 * Checked exception that carries a firmware-update failure message.
 */
package ch.leica.sdk.ErrorHandling;

public class UpdateException extends Exception {

    public UpdateException(String message) {
        super(message);
    }
}
