package ch.leica.sdk.ErrorHandling;

/**
 * An error code with its message, as handed to listeners and kept in responses.
 */
public class ErrorObject {

    private final int errorCode;
    private final String errorMessage;

    public ErrorObject(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
