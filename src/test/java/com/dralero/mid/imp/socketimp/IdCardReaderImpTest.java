/*
 * Replaces the ID card reader's native layer with the Module shadow, so the reader from
 * DeviceFactory runs without hardware. sendData builds a complete reply frame for each command
 * frame and queues it in pending. receiveData hands pending back in chunks of at most 500 bytes
 * through postEventFromNative, the callback the native side uses. Module's fields are static and
 * shared across tests, so reset clears the pending reply and the corrupt flag before each one.
 */
package com.dralero.mid.imp.socketimp;

import static org.junit.Assert.fail;

import com.dralero.dev_manager.IdCardReaderNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.IdCardReader;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The ID card reader's frame check: a reply whose check byte is wrong is rejected (the job and its
 * other error paths run through SmartPayFactory on the device stand-in, in
 * ScreenSoundAndModuleJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdCardReaderImpTest.Module.class)
public class IdCardReaderImpTest {

    @Before
    public void reset() {
        Module.pending = new byte[0];
        Module.corrupt = false;
    }

    @Test
    public void aReplyWithABadChecksumIsRejected() throws Exception {
        // With no searches left to count down, the very first search gets the card-found status.
        Module.searchesBeforeCard = 0;
        // Flips only the low bit of the check byte, so the frame is otherwise well formed and only
        // the checksum is wrong.
        Module.corrupt = true;
        IdCardReader reader = DeviceFactory.getIdCardDev();
        try {
            // The rejection surfaces as InvalidPacketException from searchIdCard itself.
            reader.searchIdCard(1000);
            fail("expected a rejected packet");
        } catch (DraleroApiException.InvalidPacketException expected) {
        }
    }

    /** The module behind the natives: answers each command frame, hands replies back in chunks. */
    @Implements(value = IdCardReaderNative.class, isInAndroidSdk = false)
    public static class Module {
        static int searchesBeforeCard;
        static byte[] cardInfo = new byte[0];
        static boolean corrupt;
        static byte[] pending = new byte[0];

        @Implementation
        protected static byte[] sendData(byte[] frame) {
            // This status is kept for every command except search, which bytes 7 and 8 identify;
            // the read command, 0x30 in byte 7, carries cardInfo as its data.
            byte sw3 = (byte) 0x90;
            byte[] data = new byte[0];
            if (frame[7] == 0x20 && frame[8] == 0x01) {
                // Each search before the count reaches 0 gets the other status and lowers the
                // count by one.
                sw3 = searchesBeforeCard == 0 ? (byte) 0x9F : (byte) 0x80;
                if (searchesBeforeCard > 0) {
                    searchesBeforeCard--;
                }
            } else if (frame[7] == 0x30) {
                data = cardInfo;
            }
            // The length counts 3 bytes before the data, the data and the check byte; with no data
            // it is 4, and the reply is 7 + 4 = 11 bytes.
            int len = 3 + data.length + 1;
            byte[] reply = new byte[7 + len];
            reply[0] = reply[1] = reply[2] = (byte) 0xAA;
            reply[3] = (byte) 0x96;
            reply[4] = 0x69;
            reply[5] = (byte) (len >> 8);
            reply[6] = (byte) len;
            // The status goes at index 9; indexes 7 and 8 stay zero.
            reply[9] = sw3;
            // The data starts at index 10, right after the status.
            System.arraycopy(data, 0, reply, 10, data.length);
            // The check byte is the XOR of every byte from the length field at index 5 up to the
            // one before it, so the five preamble bytes are left out.
            for (int i = 5; i < reply.length - 1; i++) {
                reply[reply.length - 1] ^= reply[i];
            }
            if (corrupt) {
                reply[reply.length - 1] ^= 0x01;
            }
            // The reply is not returned here but queued for receiveData, which the reader calls
            // separately to collect it.
            pending = reply;
            return new byte[] {0};
        }

        @Implementation
        protected static int receiveData(Object ref) {
            if (pending.length > 0) {
                // Chunks of at most 500 bytes exercise the reader's reassembly of replies split
                // over several events.
                byte[] chunk = Arrays.copyOf(pending, Math.min(500, pending.length));
                pending = Arrays.copyOfRange(pending, chunk.length, pending.length);
                ReflectionHelpers.callStaticMethod(IdCardReaderNative.class, "postEventFromNative",
                        ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, 0),
                        ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                        ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, chunk));
            }
            return 0;
        }

        @Implementation
        protected static byte[] parsePicture(byte[] cardInfo) {
            // Returns a copy, so the picture equals the card info bytes.
            return cardInfo.clone();
        }
    }
}
