package ch.leica.sdk.commands.response;

import ch.leica.sdk.Defines;
import ch.leica.sdk.Types;

/**
 * The status of the motors: 0 for an axis that stands still. An axis that the reply leaves out
 * keeps Defines.defaultIntValue.
 */
public final class ResponseMotorStatus extends Response {

    private int motorStatusHorizontalAxis = Defines.defaultIntValue;
    private int motorStatusVerticalAxis = Defines.defaultIntValue;

    public ResponseMotorStatus(Types.Commands commandType) {
        super(commandType);
    }

    /**
     * Reads the reply's ID_MOTORSTATUS_H and ID_MOTORSTATUS_V fields, e.g. "521:0 522:1".
     */
    @Override
    public void setDataString(String dataString) {
        validateError(dataString);
        if (dataString == null || getError() != null) {
            return;
        }
        for (String field : dataString.trim().split("\\s+")) {
            String[] idValue = field.split(":");
            if (idValue.length != 2) {
                continue;
            }
            try {
                int id = Integer.parseInt(idValue[0]);
                if (id == Defines.ID_MOTORSTATUS_H) {
                    motorStatusHorizontalAxis = Integer.parseInt(idValue[1]);
                } else if (id == Defines.ID_MOTORSTATUS_V) {
                    motorStatusVerticalAxis = Integer.parseInt(idValue[1]);
                }
            } catch (NumberFormatException e) {
                // not a numeric field: not a motor status
            }
        }
    }

    public int getMotorStatusHorizontalAxis() {
        return motorStatusHorizontalAxis;
    }

    public int getMotorStatusVerticalAxis() {
        return motorStatusVerticalAxis;
    }
}
