package ch.leica.sdk.commands.response;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.ErrorObject;
import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;
import ch.leica.sdk.Types;

/**
 * The reply to one command. The device fills it in when the reply arrives and then calls
 * {@link #setReceived()}; {@link #waitForData()} blocks until then. The setters below do nothing
 * here: each subclass overrides those that its reply carries.
 */
public class Response {

    private final Types.Commands commandType;
    private ErrorObject error;
    private long timeout = Defines.RESPONSE_TIMEOUT;
    private boolean received;

    public Response(Types.Commands commandType) {
        this.commandType = commandType;
    }

    public Types.Commands getCommandType() {
        return commandType;
    }

    public ErrorObject getError() {
        return error;
    }

    public void setError(ErrorObject error) {
        this.error = error;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets the error when the text is an error reply, "@E_" followed by the error code.
     */
    public void validateError(String dataString) {
        if (dataString == null) {
            return;
        }
        int at = dataString.indexOf("@E_");
        if (at < 0) {
            return;
        }
        String code = dataString.substring(at + 3).trim().split("\\s")[0];
        try {
            setError(new ErrorObject(Integer.parseInt(code), dataString.trim()));
        } catch (NumberFormatException e) {
            setError(new ErrorObject(Defines.defaultIntValue, dataString.trim()));
        }
    }

    public synchronized void setReceived() {
        received = true;
        notifyAll();
    }

    /**
     * Blocks until the reply is filled in.
     *
     * @throws DeviceException when the command's timeout runs out first
     */
    public synchronized void waitForData() throws DeviceException {
        long deadline = System.currentTimeMillis() + timeout;
        try {
            while (!received) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new DeviceException("No response to " + commandType + " within " + timeout + " ms");
                }
                wait(left);
            }
        } catch (InterruptedException e) {
            throw new DeviceException(e.getMessage());
        }
    }

    public void setDataString(String dataString) {
    }

    public void setDistance(float distance) throws IllegalArgumentCheckedException {
    }

    public void setDistance(float distance, short distanceUnit) throws IllegalArgumentCheckedException {
    }

    public void setIsUpdateMode(int isUpdateMode) {
    }

    public void setUpdateFlagSuccessful(boolean successful) {
    }

    public void setUpdateWriteSuccessful(boolean successful) {
    }

    public void setUpdateCRCCheckSuccessful(boolean successful) {
    }

    public void setUpdateActivateSuccessful(boolean successful) {
    }

    public void setUpdateBlocksize(String blocksize) {
    }

    public void setUpdateResetDeviceSuccessful(boolean successful) {
    }

    public void setIsUpdateFinished(boolean finished) {
    }
}
