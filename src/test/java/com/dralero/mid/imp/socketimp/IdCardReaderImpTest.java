package com.dralero.mid.imp.socketimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.dralero.dev_manager.IdCardReaderNative;
import com.dralero.dev_manager.Utils;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.IdCardReader;

import java.io.ByteArrayOutputStream;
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

/** D21: the ID card reader speaks the module's frame protocol through IdCardReaderNative. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dralero.dev_manager",
        shadows = {IdCardReaderImpTest.NoLibraries.class, IdCardReaderImpTest.Module.class})
public class IdCardReaderImpTest {

    @Before
    public void reset() {
        Module.pending = new byte[0];
        Module.corrupt = false;
    }

    @Test
    public void searchIdCardSearchesUntilACardIsThereAndReadsItsFields() throws Exception {
        Module.searchesBeforeCard = 2;
        Module.cardInfo = cardInfo(new String[] {"张三", "1", "01", "19900101", "北京市东城区",
                "11010119900101123X", "北京市公安局", "20200101", "20300101"}, 1024);
        IdCardReader reader = DeviceFactory.getIdCardDev();
        reader.open();

        IdCardReader.IdCardInfo info = reader.searchIdCard(5000);

        assertEquals("张三", info.getName());
        assertEquals("1", info.getSex());
        assertEquals("19900101", info.getBirthday());
        assertEquals("北京市东城区", info.getAddress());
        assertEquals("11010119900101123X", info.getIdNumber());
        assertEquals("20300101", info.getValidEnd());
        assertNotNull(info.getPhoto());
        assertEquals(4 + 256 + 1024, info.getPhoto().length);
    }

    @Test
    public void aReplyWithABadChecksumIsRejected() throws Exception {
        Module.searchesBeforeCard = 0;
        Module.corrupt = true;
        IdCardReader reader = DeviceFactory.getIdCardDev();
        try {
            reader.searchIdCard(1000);
            fail("expected a rejected packet");
        } catch (DraleroApiException.InvalidPacketException expected) {
        }
    }

    @Test
    public void searchEndsOnItsTimeoutOrWhenTheReaderIsClosed() throws Exception {
        Module.searchesBeforeCard = -1;
        final IdCardReader reader = DeviceFactory.getIdCardDev();
        reader.open();
        try {
            reader.searchIdCard(500);
            fail("expected a timeout");
        } catch (DraleroApiException.SocketReadTimeoutException expected) {
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                    reader.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        try {
            reader.searchIdCard(10000);
            fail("expected a cancel");
        } catch (DraleroApiException.SocketReadCancelException expected) {
        }
    }

    /** Text as the card holds it (UCS-2, space padded, fixed field widths), then the photo. */
    private static byte[] cardInfo(String[] fields, int photoLen) throws Exception {
        int[] widths = {30, 2, 4, 16, 70, 36, 30, 16, 16};
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < widths.length; i++) {
            StringBuilder f = new StringBuilder(fields[i]);
            while (f.length() < widths[i] / 2) {
                f.append(' ');
            }
            text.write(f.toString().getBytes("UTF-16LE"));
        }
        while (text.size() < 256) {
            text.write(0x20);
            text.write(0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x01, 0x00, (byte) (photoLen >> 8), (byte) photoLen});
        out.write(text.toByteArray());
        out.write(new byte[photoLen]);
        return out.toByteArray();
    }

    @Implements(value = Utils.class, isInAndroidSdk = false)
    public static class NoLibraries {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void loadJniLib(String name) {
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
            byte sw3 = (byte) 0x90;
            byte[] data = new byte[0];
            if (frame[7] == 0x20 && frame[8] == 0x01) {
                sw3 = searchesBeforeCard == 0 ? (byte) 0x9F : (byte) 0x80;
                if (searchesBeforeCard > 0) {
                    searchesBeforeCard--;
                }
            } else if (frame[7] == 0x30) {
                data = cardInfo;
            }
            int len = 3 + data.length + 1;
            byte[] reply = new byte[7 + len];
            reply[0] = reply[1] = reply[2] = (byte) 0xAA;
            reply[3] = (byte) 0x96;
            reply[4] = 0x69;
            reply[5] = (byte) (len >> 8);
            reply[6] = (byte) len;
            reply[9] = sw3;
            System.arraycopy(data, 0, reply, 10, data.length);
            for (int i = 5; i < reply.length - 1; i++) {
                reply[reply.length - 1] ^= reply[i];
            }
            if (corrupt) {
                reply[reply.length - 1] ^= 0x01;
            }
            pending = reply;
            return new byte[] {0};
        }

        @Implementation
        protected static int receiveData(Object ref) {
            if (pending.length > 0) {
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
            return cardInfo.clone();
        }
    }
}
