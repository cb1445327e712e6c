package ch.leica.sdk.ErrorHandling;

/**
 * Codes and messages of the update errors that are raised in more than one place.
 */
public final class ErrorDefinitions {

    public static final int UPDATE_FAILED_ACTIVATE_CODE = 7224;
    public static final String UPDATE_FAILED_ACTIVATE_MESSAGE = "Unable to activate the firmware";
    public static final String UPDATE_EMPTY_FILE_MESSAGE = "The downloaded firmware file is empty";
}
