/*
 * Reports a failed device operation; the ErrorObject form takes its "code: message" text.
 */
package ch.leica.sdk.ErrorHandling;

public class DeviceException extends Exception {

    public DeviceException(String message) {
        super(message);
    }

    public DeviceException(ErrorObject errorObject) {
        super(errorObject.toString());
    }
}
