package com.dralero.smartpos.dev.impl;

import static com.dralero.smartpos.dev.impl.DeviceJobsTest.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.SerialPort7Inf;
import com.dralero.smartpos.HenisionApps;
import com.dralero.smartpos.dev.IModemDev;
import com.dralero.smartpos.dev.IPINPadNorKeyDev;
import com.dralero.smartpos.dev.ISerialPortDev;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.henision.pinpadsecurity.PinpadSecurityService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Device jobs (PIN pad as keypad, serial ports 2 and 7, cash box, customer display, OLED, modem)
 * from their public calls through the mid layer and dev_manager to the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PeripheralJobsTest {

    @Before
    public void setUp() throws Exception {
        DeviceStandIn.reset();
        ReflectionHelpers.setStaticField(Class.forName(
                "com.dralero.mid.imp.socketimp.PINPadNorKeyDevSocketImp$PinpadSecurityCtrl"), "pinpadSecurityService", null);
    }

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    private static byte[] last(String device) {
        List<byte[]> sent = DeviceStandIn.sent(device);
        return sent.get(sent.size() - 1);
    }

    /** The PIN-pad security app lets this app use the pad as a keypad, then locks it again. */
    @Test
    public void pinPadServesAppAsKeypad() throws Exception {
        PinpadSecurityService service = HenisionApps.installPinpadSecurity();
        Context context = RuntimeEnvironment.getApplication();
        IPINPadNorKeyDev keypad = SmartPayFactory.getPinPadNorKeyDev();

        keypad.openPinpadKeyboard(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getPackageName(), service.getKeypadApp());

        keypad.closePinpadKeyboard();
        assertNull(service.getKeypadApp());
    }

    /** PIN pad as keypad: without the PIN-pad security app there is nothing to lock the pad with. */
    @Test
    public void keypadWithoutSecurityAppFails() throws Exception {
        IPINPadNorKeyDev keypad = SmartPayFactory.getPinPadNorKeyDev();
        keypad.openPinpadKeyboard(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        try {
            keypad.closePinpadKeyboard();
            fail();
        } catch (Exception e) {
            assertEquals("pinpadSecurityService is NULL", e.getMessage());
        }
    }

    /** Serial port 2: RS232 at 8 data bits, 1 stop bit, no parity; what is sent comes back over the loop. */
    @Test
    public void serialPort2EchoesSentData() throws Exception {
        ISerialPortDev port = SmartPayFactory.getSerialPortDev();
        assertEquals("1", state(port.open()));
        assertEquals("1", state(port.send("hello".getBytes())));

        String received = port.receive();
        port.close();

        assertEquals(HexUtil.bytesToHexString("hello".getBytes()), json(received).getJSONObject("retData").getString("data"));
        assertArrayEquals(new byte[] {99, 8, 1, 0}, last("serial2 open"));
    }

    /** Serial port 7, same framing, echoes too. */
    @Test
    public void serialPort7EchoesSentData() throws Exception {
        SerialPort7Inf port = DeviceFactory.getSerialPort7Inf();
        port.open(9600);
        port.send(new byte[] {0x02, 0x30, 0x03});

        byte[] received = port.receive();
        port.close();

        assertArrayEquals(new byte[] {0x02, 0x30, 0x03}, received);
        assertArrayEquals(new byte[] {99, 8, 1, 0}, last("serial7 open"));
    }

    /** A block as long as the receive buffer (4096) after an earlier reply: its newest 4095 bytes come. */
    @Test
    public void serialPort7ReceivesBlockAsLongAsItsBuffer() throws Exception {
        SerialPort7Inf port = DeviceFactory.getSerialPort7Inf();
        port.open(9600);
        port.send(new byte[] {0x02, 0x30, 0x03});
        port.receive();
        byte[] block = new byte[4096];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) i;
        }
        port.send(block);

        byte[] received = port.receive();
        port.close();

        assertArrayEquals(Arrays.copyOfRange(block, 1, block.length), received);
    }

    /** After a reopen, bytes that came before receiving started again come with the first receive. */
    @Test
    public void serialPortsReturnBytesThatCameBeforeReceivingAfterReopen() throws Exception {
        ISerialPortDev port2 = SmartPayFactory.getSerialPortDev();
        port2.open();
        port2.send("one".getBytes());
        port2.receive();
        port2.close();
        port2.open();
        port2.send("two".getBytes());
        String received = port2.receive();
        port2.close();

        SerialPort7Inf port7 = DeviceFactory.getSerialPort7Inf();
        port7.open(9600);
        port7.send(new byte[] {0x01});
        port7.receive();
        port7.close();
        port7.open(9600);
        port7.send(new byte[] {0x02});
        byte[] received7 = port7.receive();
        port7.close();

        assertEquals(HexUtil.bytesToHexString("two".getBytes()), json(received).getJSONObject("retData").getString("data"));
        assertArrayEquals(new byte[] {0x02}, received7);
    }

    /** Nothing on the line: both ports give up after their timeout. */
    @Test
    public void serialReceiveTimesOut() throws Exception {
        ISerialPortDev port2 = SmartPayFactory.getSerialPortDev();
        port2.open();
        ReflectionHelpers.setField(ReflectionHelpers.getField(port2, "serialPortDev"), "TIME_OUT", 200);
        assertEquals("K014", json(port2.receive()).getJSONObject("retStatus").getString("retCode"));
        port2.close();

        SerialPort7Inf port7 = DeviceFactory.getSerialPort7Inf();
        port7.open(9600);
        port7.setTimeout(200);
        try {
            port7.receive();
            fail();
        } catch (DraleroApiException.SocketReadTimeoutException e) {
            // expected
        } finally {
            port7.close();
        }
    }

    /** The cash drawer opens once per call. */
    @Test
    public void cashBoxPops() throws Exception {
        assertEquals("1", state(SmartPayFactory.getCashBoxDev().popCashBox()));
        assertEquals(1, DeviceStandIn.sent("cashbox").size());
    }

    /** The customer display gets GBK text after its 0x01 command, and the LED pattern. */
    @Test
    public void customerDisplayShowsTextAndLed() throws Exception {
        com.dralero.smartpos.dev.ICustomDisplayDev display = SmartPayFactory.getCustomDisplayDev();

        assertEquals("1", state(display.display("合计 12.50")));
        byte[] text = last("display");
        assertEquals(1, text[0]);
        assertEquals("合计 12.50", new String(text, 1, text.length - 1, "GBK"));
        assertEquals("1", state(display.ledctrl("30303031")));
        assertArrayEquals(new byte[] {0x30, 0x30, 0x30, 0x31}, last("display"));
        assertEquals("0", state(display.ledctrl("12345678")));
        display.close();
    }

    /** The OLED shows both lines in GBK. */
    @Test
    public void oledShowsTwoLines() throws Exception {
        assertEquals(0, SmartPayFactory.getOledDev().show("欢迎光临", "12.50"));

        List<byte[]> sent = DeviceStandIn.sent("oled");
        assertEquals("欢迎光临", new String(sent.get(0), "GBK"));
        assertEquals("12.50", new String(sent.get(1), "GBK"));
    }

    /** Dial, an AT command, data echoed by the host, version; nothing is sent after hangup. */
    @Test
    public void modemDialsAndExchangesData() throws Exception {
        IModemDev modem = SmartPayFactory.getModemDev();
        modem.open();

        assertEquals("1.000", modem.getVersion().get("v_software"));
        assertEquals(0, modem.dial("95566"));
        assertEquals(2, modem.getLinkState());
        assertEquals("OK", modem.atcmd("AT"));
        assertArrayEquals("0004ping".getBytes(), modem.sendAndReceiveData("ping".getBytes(), "0004"));
        assertEquals("95566", new String(DeviceStandIn.sent("modem").get(0)));

        modem.hangup();
        try {
            modem.sendAndReceiveData("ping".getBytes(), "0004");
            fail();
        } catch (DraleroApiException.ModemUnConnectException e) {
            // expected
        } finally {
            modem.close();
        }
    }
}
