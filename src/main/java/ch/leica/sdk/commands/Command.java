package ch.leica.sdk.commands;

import ch.leica.sdk.Types;

import java.util.ArrayList;
import java.util.List;

/**
 * A command for a device: a {@link Types.Commands} with its parameters, the caller's own text
 * (Custom) or a block of raw bytes (SendData). It gives the text or bytes that go on the wire.
 */
public class Command {

    private final Types.Commands commandType;
    private final List<String> parameters;
    private final byte[] data;

    public Command(Types.Commands commandType, List<String> parameters) {
        this.commandType = commandType;
        this.parameters = parameters != null ? parameters : new ArrayList<String>();
        this.data = null;
    }

    /**
     * A Custom command: the text is sent as it is.
     */
    public Command(String customText) {
        this(Types.Commands.Custom, java.util.Collections.singletonList(customText));
    }

    public Command(Types.Commands commandType, byte[] data) {
        this.commandType = commandType;
        this.parameters = new ArrayList<String>();
        this.data = data;
    }

    public Types.Commands getCommandType() {
        return commandType;
    }

    /**
     * @return the raw bytes of a data command, else null
     */
    public byte[] getData() {
        return data;
    }

    /**
     * The text line for the 3D device: the command's name then its parameters, separated by
     * spaces; a Custom command is the caller's text alone.
     */
    public String getWifiCommandString() {
        if (commandType == Types.Commands.Custom) {
            return String.join(" ", parameters);
        }
        return join(commandType.name());
    }

    /**
     * The DistoCom text for the BLE device: the command's DistoCom word then its parameters.
     */
    public String getDistocomCommandString() {
        String name = commandType.name();
        switch (commandType) {
            case Custom:
                return String.join(" ", parameters);
            case UpdateSetFlag:
                return join("updateSetFlag");
            case ResetDevice:
                return join("reset");
            case InUpdateMode:
                return join("inSwdMode");
            case UpdateAPP:
                return join("update start_app");
            case UpdateEDM:
                return join("update start_edm");
            case UpdateFTA:
                return join("update start_fta");
            case UpdateExtFlash:
                return join("update start_extFlash");
            case UpdateWrite:
                return join("update write");
            case UpdateChecksum:
                return join("update checksum");
            case UpdateActivate:
                return join("activate");
            default:
                // GetBrandDistocom -> getBrand, GetSerialAPPDistocom -> getSerialAPP
                if (name.endsWith("Distocom")) {
                    name = Character.toLowerCase(name.charAt(0)) + name.substring(1, name.length() - "Distocom".length());
                }
                return join(name);
        }
    }

    private String join(String word) {
        StringBuilder sb = new StringBuilder(word);
        for (String parameter : parameters) {
            sb.append(' ').append(parameter);
        }
        return sb.toString();
    }
}
