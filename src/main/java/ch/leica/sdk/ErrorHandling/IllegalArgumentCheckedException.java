/*
 * Checked exception for an argument that the throwing code rejects.
 */
package ch.leica.sdk.ErrorHandling;

public class IllegalArgumentCheckedException extends Exception {

    public IllegalArgumentCheckedException(String message) {
        super(message);
    }
}
