/*
 * Unit tests of command and response objects, with no device connected. They cover reading motor
 * status and error replies and waiting with a timeout. They also cover unit conversion, building
 * received packets from text lines, DistoCom text and image bytes, and the wire text of commands.
 */
package ch.leica.sdk.commands;

import static org.junit.Assert.*;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.DeviceException;
import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;
import ch.leica.sdk.Types.Commands;
import ch.leica.sdk.commands.response.Response;
import ch.leica.sdk.commands.response.ResponseMotorStatus;
import ch.leica.sdk.commands.response.ResponsePlain;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    @Test
    public void motorStatusIsReadFromTheReplyFields() {
        ResponseMotorStatus status = new ResponseMotorStatus(Commands.MotorStatusBoth);
        // Field 521 gives the horizontal status and 522 the vertical. With only 521 present, the
        // vertical getter returns Defines.defaultIntValue.
        status.setDataString("521:0 522:1");
        assertEquals(0, status.getMotorStatusHorizontalAxis());
        assertEquals(1, status.getMotorStatusVerticalAxis());

        ResponseMotorStatus onlyH = new ResponseMotorStatus(Commands.MotorStatusHorizontal);
        onlyH.setDataString("521:0");
        assertEquals(Defines.defaultIntValue, onlyH.getMotorStatusVerticalAxis());
    }

    @Test
    public void errorReplySetsTheErrorAndPlainTextDoesNot() {
        ResponsePlain plain = new ResponsePlain(Commands.LaserOn);
        // The reply "@E_203" gives error code 203 while the raw text stays readable. An ordinary
        // reply such as "17:1.2.3" sets no error.
        plain.setDataString("@E_203");
        assertEquals(203, plain.getError().getErrorCode());
        assertEquals("@E_203", plain.getReceivedDataString());

        ResponsePlain ok = new ResponsePlain(Commands.GetSoftwareVersion);
        ok.setDataString("17:1.2.3");
        assertNull(ok.getError());
    }

    @Test
    public void waitForDataTimesOutUnlessTheReplyArrives() throws Exception {
        Response response = new Response(Commands.Ping);
        // With a 100 ms timeout and no reply, waitForData throws no sooner than 100 ms after the
        // call. Later, setReceived from another thread releases the wait well inside 5000 ms.
        response.setTimeout(100);
        long start = System.currentTimeMillis();
        try {
            response.waitForData();
            fail("no timeout");
        } catch (DeviceException expected) {
            assertTrue(System.currentTimeMillis() - start >= 100);
        }
        new Thread(response::setReceived).start();
        response.setTimeout(5000);
        response.waitForData();
    }

    @Test
    public void distanceConvertsToMetresAndUnknownUnitIsRefused() throws Exception {
        MeasuredValue value = new MeasuredValue(1250f, MeasurementConverter.MILLIMETER);
        // 1250 millimetres convert to 1.25 with the unit switched to METER. Unit 42 is refused in
        // the constructor with a checked exception.
        value.convertDistance();
        assertEquals(1.25f, value.getValue(), 1e-6);
        assertEquals(MeasurementConverter.METER, value.getUnit());
        try {
            new MeasuredValue(1f, (short) 42);
            fail("unknown unit accepted");
        } catch (IllegalArgumentCheckedException expected) {
        }
    }

    @Test
    public void receivedDataBuildsThePacketForItsSource() throws Exception {
        ReceivedData line = ReceivedData.fromLine(Defines.ID_EVPOS, "EVPOS 21:1.5 22:90.0");
        assertEquals(Defines.ID_EVPOS, line.dataPacket.dataId);
        assertEquals("EVPOS 21:1.5 22:90.0", line.dataPacket.response);

        // "update start_app:!:400" becomes an ID_UPDATE_BLOCKSIZE packet with block size "400".
        // "getBrand: ACME" becomes an ID_IMU_DISTOCOM_RECEIVE packet that keeps the raw text.
        ReceivedDistocomDataPacket start = (ReceivedDistocomDataPacket) ReceivedData.fromDistocom("update start_app:!:400").dataPacket;
        assertEquals(Defines.ID_UPDATE_BLOCKSIZE, start.dataId);
        assertEquals("400", start.getBlockSize());
        ReceivedDistocomDataPacket brand = (ReceivedDistocomDataPacket) ReceivedData.fromDistocom("getBrand: ACME").dataPacket;
        assertEquals(Defines.ID_IMU_DISTOCOM_RECEIVE, brand.dataId);
        assertEquals("getBrand: ACME", brand.getRawString());

        byte[] frame = {(byte) 0xFF, (byte) 0xD8};
        assertArrayEquals(frame, ReceivedData.fromImage(frame).dataPacket.getImage().getData());
    }

    @Test
    public void commandsGiveTheirWireText() {
        // Wifi text is the command name followed by each argument, separated by spaces.
        // UpdateAPP's DistoCom text is "update start_app" plus its argument. A null argument list
        // gives the bare text, and a string command is sent exactly as given.
        Command move = new Command(Commands.PositionAbsolute, Arrays.asList("21:1.5", "22:90.0"));
        assertEquals("PositionAbsolute 21:1.5 22:90.0", move.getWifiCommandString());
        assertEquals("getSoftwareVersion", new Command("getSoftwareVersion").getWifiCommandString());
        assertEquals("update start_app 1A", new Command(Commands.UpdateAPP, Arrays.asList("1A")).getDistocomCommandString());
        assertEquals("getBrand", new Command(Commands.GetBrandDistocom, (java.util.List<String>) null).getDistocomCommandString());
    }
}
