/*
 * Runs the whole app flow in one Robolectric method: DeviceStandIn is loaded with a serial number,
 * an IC card and a PIN, then the system, EMV, PIN-pad, printer and speech interfaces are driven in
 * that order. The card read fills a map whose "priaccount" value feeds both the PIN command and
 * the masked number on the receipt. Answers arrive asynchronously. EMV answers come as handler
 * messages copied into the shared messages list, and PIN answers come through callbacks that set
 * pinBlock. Each is waited for by idling the main looper in a poll bounded to about 10 s.
 */
package com.dralero.smartpos.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.inf.ITtsSpeaker;
import com.dralero.smartpos.dev.IPinPadDev;
import com.dralero.smartpos.dev.IPrintDev;
import com.dralero.smartpos.dev.impl.PinCallback;
import com.dralero.smartpos.dev.impl.SmartPayFactory;
import com.dralero.smartpos.emv.IPbocDev;
import com.dralero.smartpos.emv.impl.PBOCFactory;
import com.dralero.smartpos.sys.impl.SysImplFactory;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.stub.dev_manager.Card;
import com.dralero.stub.dev_manager.DeviceStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The README's library example, not a test of the suite: an app's use of the device SDK, on the
 * device stand-in (the terminal's serial number, a bank card in the reader, a PIN to key in). It
 * takes its devices from the SDK's factories, reads the card, gets a PIN block, prints a receipt
 * and speaks the result, printing what each step got. The receipt is a bitmap drawn with Android's
 * Canvas: the SDK's text printing stops at its blanked charset name (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    private static final String AID = "A000000333010101";
    /** A test master key, and the PIN key under it as a host sends it. */
    private static final String MK = "00112233445566778899AABBCCDDEEFF";
    private static final String PIK_UNDER_MK = "4CD648347C7C41F1691C586546C2CBE1";

    /**
     * The EMV handler appends to this list, and await scans and trims it while holding the list's
     * own lock, so a scan never overlaps an append.
     */
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    private String pinBlock;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceStandIn.setSerialNumber("CT0000000042");
        // The file entry and the records are keyed by the same AID that updateAIDParams registers
        // below; the hex strings are used as given.
        DeviceStandIn.insertCard(DeviceStandIn.IC, new Card("3B6D00000081318065B08701").file(AID, "")
                .records(AID, "70165A0A6222021234567890123F5F24033012315F340101"));
        DeviceStandIn.setPin("123456");

        String sn = SysImplFactory.getSystemInf().readSerialNum();
        System.out.println("terminal: " + sn);

        // the card: searched for, then the EMV kernel selects its application and reads the account
        IPbocDev pboc = PBOCFactory.getPbocDev(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because the looper recycles the original once
                // handleMessage returns, which would clear the obj and data that await reads
                // later.
                messages.add(Message.obtain(msg));
            }
        });
        // One TLV: tag 9F06, then length 08 for the eight bytes of the sixteen-hex-digit AID.
        pboc.updateAIDParams((byte) 1, "9F0608" + AID);
        pboc.searchCard(0, 30);
        System.out.println("card search: " + await("msg_check_card"));
        Map<String, String> card = new HashMap<String, String>();
        pboc.startProc((byte) 0, 0, card, "12.34", new HashMap<String, String>());
        System.out.println("card read: " + await("msg_start_pboc") + " account " + card.get("priaccount"));
        pboc.closeDev();

        // the PIN: keys loaded into the built-in PIN pad, then the block of the PIN keyed in
        IPinPadDev pad = SmartPayFactory.getPinPadDev(0);
        pad.disperseMkey((byte) 0, MK);
        // The 1 here is the same index that setwKeyId gives the PIN command below, and the 0 is
        // the same index disperseMkey was given.
        pad.dispersePik(PIK_UNDER_MK, (byte) 1, (byte) 0);
        IPinPadDev.PinCmd cmd = new IPinPadDev.PinCmd();
        cmd.setwKeyId((byte) 1);
        cmd.setNeedCardCalc(IPinPadDev.PinCmd.MODE_NEED_CARD);
        cmd.setCardNo(card.get("priaccount"), (byte) 1);
        pad.getPin(cmd, new PinCallback() {
            public void readPinSuccess(byte[] pin) {
                pinBlock = HexUtil.bytesToHexString(pin);
            }

            public void readPining(int flag, String msg) {
                System.out.println("PIN digits keyed in: " + flag);
            }

            public void readPinTimeOut() {
                pinBlock = "timed out";
            }

            public void readPinCancel() {
                pinBlock = "cancelled";
            }

            public void pindPadException(String msg) {
                pinBlock = "failed: " + msg;
            }

            public void readPinError() {
                pinBlock = "PINs differ";
            }
        });
        // At most 1000 rounds of 10 ms. Each round idles the main looper so posted callbacks run,
        // and any callback that sets pinBlock ends the wait; if none runs, "null" is printed.
        for (int i = 0; i < 1000 && pinBlock == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("PIN block: " + pinBlock);

        // the receipt, drawn as a bitmap
        String pan = card.get("priaccount");
        // Keeps the first six and last four digits around six asterisks, so a 19-digit number
        // prints as 16 characters; it needs the card read to have stored priaccount.
        String[] lines = {"RECEIPT", "terminal " + sn, "card " + pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4),
                "amount 12.34", "PIN entered"};
        // Five lines of 40 pixels give a 384 × 200 bitmap.
        Bitmap receipt = Bitmap.createBitmap(384, 40 * lines.length, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is fully transparent, so it is filled white before drawing.
        receipt.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(receipt);
        Paint paint = new Paint();
        paint.setTextSize(28);
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 30, 70, 110 and so on, 8 pixels from the left, which keeps each
            // 28-pixel line inside its 40-pixel band.
            canvas.drawText(lines[i], 8, 40 * i + 30, paint);
        }
        IPrintDev printer = SmartPayFactory.getPrinterDev();
        System.out.println("print: " + printer.printBmp(receipt, false));
        System.out.println("printer received " + DeviceStandIn.printed().length + " bytes");

        // the result, spoken through the device service
        ITtsSpeaker tts = (ITtsSpeaker) DeviceManager.getInstance(context).getManager(DeviceManager.TTS_SPEAKER);
        tts.speak("交易成功", ITtsSpeaker.MODE_FLUSH);
        System.out.println("spoken: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /** Waits (at most 10 s) for the PBOC device's next message of that name: "+" or "-", and its text. */
    private String await(String name) throws InterruptedException {
        // Up to 1000 polls 10 ms apart; idling the main looper first delivers any pending EMV
        // message to the handler.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (messages) {
                for (Message m : messages) {
                    if (name.equals(m.obj)) {
                        // The removal inside the for-each does not disturb the iteration because
                        // the method returns before the iterator advances. It also stops a later
                        // await for the same name from matching this message again.
                        messages.remove(m);
                        // Example: result true with info "ok" gives "+ok"; a message with neither
                        // key set gives "-null".
                        return (m.getData().getBoolean("result") ? "+" : "-") + m.getData().getString("info");
                    }
                }
            }
            Thread.sleep(10);
        }
        return "no answer";
    }
}
