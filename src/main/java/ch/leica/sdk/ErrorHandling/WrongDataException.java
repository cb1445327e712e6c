/*
 * Checked exception for data not in the expected form, such as a non-image frame.
 */
package ch.leica.sdk.ErrorHandling;

public class WrongDataException extends Exception {

    public WrongDataException(String message) {
        super(message);
    }
}
