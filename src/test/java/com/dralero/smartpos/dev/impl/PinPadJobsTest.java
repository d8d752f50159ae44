/*
 * Drives the built-in pad (type 0) and the external pad (type 1) through key loading, PIN entry,
 * MAC, data encryption, random and serial number, and checks each answer against a computation
 * made here. des() gives two-key 3DES ECB, wrap() encrypts a work key under its master the way it
 * is loaded, clearPinBlock() undoes a PIN block and x919() recomputes the MAC. Every test loads a
 * master key before any work key wrapped under it. For PIN entry a test sets the digits to be
 * keyed before calling getPin. The PIN result arrives later through a Result, whose await() blocks
 * until a final callback sets its outcome.
 */
package com.dralero.smartpos.dev.impl;

import static com.dralero.smartpos.dev.impl.DeviceJobsTest.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralero.mid.bean.ExternalPINpadUtil;
import com.dralero.smartpos.dev.IPinPadDev;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.stub.dev_manager.DeviceStandIn;
import com.taldalin.hybrid.app.AppTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * PIN-pad jobs (PIN entry, key loading, MAC, random and serial number, the external pad) from
 * SmartPayFactory.getPinPadDev (0 built-in, 1 external) through the mid layer and dev_manager to
 * the device stand-in's PIN pads.
 */
@RunWith(RobolectricTestRunner.class)
public class PinPadJobsTest {

    /**
     * Each test key is 32 hex digits, a 16-byte two-key 3DES key; PIK is always loaded wrapped
     * under MK, so MK has to be in the pad first.
     */
    private static final String MK = "00112233445566778899AABBCCDDEEFF";
    private static final String PIK = "0123456789ABCDEFFEDCBA9876543210";
    /**
     * The format 0 field of this PAN is its 12 digits left of the last one, 123456789012, which
     * clearPinBlock uses as a fixed value.
     */
    private static final String PAN = "6222021234567890123";

    @Before
    public void setUp() {
        // The timeout test relies on no PIN having been set after this reset.
        DeviceStandIn.reset();
    }

    /** 3DES ECB with a two-key (16-byte) key, no padding: the reference the PIN-pad tests check against. */
    public static byte[] des(boolean encrypt, String key, byte[] data) throws Exception {
        // With no padding, the data must be a whole number of 8-byte blocks or doFinal throws.
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        // The 16-byte key K1K2 becomes the 24-byte K1K2K1 that DESede needs by appending its first
        // 16 hex digits; a key made of one half twice, K1K1, thus gives single DES, which x919
        // uses.
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(HexUtil.hexStringToByte(key + key.substring(0, 16)), "DESede"));
        return c.doFinal(data);
    }

    /** A key encrypted under another, as hex, the way a host sends work keys. */
    public static String wrap(String key, String under) throws Exception {
        // A 16-byte key is two ECB blocks, so the result is 32 hex digits.
        return HexUtil.bytesToHexString(des(true, under, HexUtil.hexStringToByte(key)));
    }

    /** The PIN and PAN field that an ISO 9564 format 0 block carries. */
    private static String clearPinBlock(byte[] block, String pik) throws Exception {
        // Decrypting under the PIK leaves the PIN field XORed with the PAN field; XORing the PAN
        // field again gives the PIN field, e.g. 06123456FFFFFFFF: format 0, length 6, the digits,
        // then F fill.
        byte[] clear = des(false, pik, block);
        byte[] pan = HexUtil.hexStringToByte("0000123456789012");
        for (int i = 0; i < 8; i++) {
            clear[i] ^= pan[i];
        }
        return HexUtil.bytesToHexString(clear);
    }

    /**
     * Work key slot 1 is where every test loads the PIK; the PAN lets the pad build the format 0
     * block.
     */
    private static IPinPadDev.PinCmd pinCmd() {
        IPinPadDev.PinCmd cmd = new IPinPadDev.PinCmd();
        cmd.setwKeyId((byte) 1);
        cmd.setNeedCardCalc(IPinPadDev.PinCmd.MODE_NEED_CARD);
        cmd.setCardNo(PAN, (byte) 1);
        return cmd;
    }

    /** Records what the pad reports, on the caller's looper. */
    private static class Result implements PinCallback {
        /**
         * Set only by readPinSuccess, so it stays null on timeout, cancel, exception or error.
         */
        byte[] pinBlock;
        /**
         * Null until a final callback; await() polls it, so each final callback must set it for
         * await to return.
         */
        String outcome;
        /**
         * Flags from readPining in arrival order; six digits keyed give 1 to 6.
         */
        final List<Integer> keys = new ArrayList<Integer>();

        public void readPinSuccess(byte[] pin) {
            pinBlock = pin;
            outcome = "success";
        }

        public void readPinTimeOut() {
            outcome = "timeout";
        }

        public void readPinCancel() {
            outcome = "cancel";
        }

        public void readPining(int flag, String msg) {
            keys.add(flag);
        }

        public void pindPadException(String msg) {
            outcome = "exception";
        }

        public void readPinError() {
            outcome = "differ";
        }

        /**
         * Returns this so the wait can be chained into an assertion.
         */
        Result await() throws Exception {
            AppTestSupport.waitFor(() -> outcome != null);
            return this;
        }
    }

    /** The digits keyed in come back one event each, then as a PIN block under the PIK. */
    @Test
    public void builtInPadEncryptsEnteredPin() throws Exception {
        IPinPadDev pad = SmartPayFactory.getPinPadDev(0);
        // The master key goes into slot 0 in clear, then the PIK, wrapped under it, into slot 1
        // with master 0.
        pad.disperseMkey((byte) 0, MK);
        pad.dispersePik(wrap(PIK, MK), (byte) 1, (byte) 0);
        DeviceStandIn.setPin("123456");

        Result result = new Result();
        pad.getPin(pinCmd(), result);
        result.await();

        assertEquals("success", result.outcome);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), result.keys);
        // The block only decrypts to this field if the pad unwrapped the PIK correctly and used
        // the entered digits.
        assertEquals("06123456FFFFFFFF", clearPinBlock(result.pinBlock, PIK));
    }

    /** A KEK, a TMK under it and a data key under the TMK give the encryption of that key. */
    @Test
    public void builtInPadLoadsKeysThroughKek() throws Exception {
        String kek = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";
        String tdk = "89ABCDEF0123456776543210FEDCBA98";
        IPinPadDev pad = SmartPayFactory.getPinPadDev(0);

        // "1" is the expected success state; wrongKeyIsRefused shows "0" for a refusal.
        assertEquals("1", state(pad.downKEY(kek)));
        // The TMK (same value as MK) is sent under the KEK into slot 2.
        assertEquals("1", state(pad.downTMK(wrap(MK, kek), (byte) 2)));
        // The data key goes under that TMK into slot 3 with master slot 2; the encryption below
        // only matches if every step of the chain stored the right key.
        assertEquals("1", state(pad.disperseTdk(wrap(tdk, MK), (byte) 3, (byte) 2)));
        String json = pad.encryptData((byte) 0, (byte) 3, null, HexUtil.hexStringToByte("0102030405060708"));

        // The built-in pad answers in JSON, with the cipher text under retData.data.
        assertEquals(HexUtil.bytesToHexString(des(true, tdk, HexUtil.hexStringToByte("0102030405060708"))),
                new JSONObject(json).getJSONObject("retData").getString("data"));
    }

    /** X9.19 MAC under the MAK, an 8-byte random and the serial number from the system record. */
    @Test
    public void builtInPadMacsRandomAndSerialNumber() throws Exception {
        String mak = "A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8";
        IPinPadDev pad = SmartPayFactory.getPinPadDev(0);
        pad.disperseMkey((byte) 0, MK);
        pad.disperseMak(wrap(mak, MK), (byte) 4, (byte) 0);
        IPinPadDev.MacCmd cmd = new IPinPadDev.MacCmd();
        cmd.setwKeyID((byte) 4);
        // 11 ASCII bytes, not a whole block; x919 pads them the same way for the comparison.
        cmd.setDataAndType("12345678ABC".getBytes(), IPinPadDev.MacCmd.TYPE_X919);
        // as the PIN-pad JS object asks: the data is padded here, so the pad pads no more
        cmd.setIsForceX919EndFill80Return8Bytes(false);

        String mac;
        try {
            mac = new JSONObject(pad.getMac(cmd)).getJSONObject("retData").getString("mac");
        } finally {
            // Set back to true even if getMac or the JSON parse throws.
            cmd.setIsForceX919EndFill80Return8Bytes(true);
        }

        assertEquals(x919(mak, "12345678ABC".getBytes()), mac);
        // 16 hex digits, 8 bytes; the value itself is random and is not checked.
        assertEquals(16, pad.getRandom().length());
        assertEquals(HexUtil.bytesToHexString("SN000001".getBytes()), pad.getPinPadSn());
    }

    /** X9.19 over data padded with 80 00..: single DES CBC under the left half, last block 3DES. */
    private static String x919(String key, byte[] data) throws Exception {
        // Pads to the next multiple of 8 with at least one byte: 11 bytes give (11+8)/8*8 = 16,
        // and 8 bytes give 16 too, the bytes after 0x80 being zero from copyOf.
        byte[] d = Arrays.copyOf(data, (data.length + 8) / 8 * 8);
        d[data.length] = (byte) 0x80;
        String left = key.substring(0, 16);
        byte[] mac = new byte[8];
        for (int i = 0; i < d.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                mac[j] ^= d[i + j];
            }
            // Each block is XORed into the chain and encrypted; left+left makes des() act as
            // single DES under the left half for every block but the last, which gets full K1K2K1.
            // For 16 padded bytes, block 0 goes under single DES and block 1 under 3DES.
            mac = des(true, i + 8 < d.length ? left + left : key, mac);
        }
        return HexUtil.bytesToHexString(mac);
    }

    /** The external pad shows the amount, then gives the PIN block under its own PIK. */
    @Test
    public void externalPadEncryptsEnteredPin() throws Exception {
        // Key loading on the external pad reports the same state values as on the built-in one.
        IPinPadDev pad = SmartPayFactory.getPinPadDev(1);
        assertEquals("1", state(pad.disperseMkey((byte) 0, MK)));
        assertEquals("1", state(pad.dispersePik(wrap(PIK, MK), (byte) 1, (byte) 0)));
        DeviceStandIn.setPin("123456");
        IPinPadDev.PinCmd cmd = pinCmd();
        // The amount is sent to the external pad before PIN entry.
        cmd.setAmt("12.50");

        Result result = new Result();
        pad.getPin(cmd, result);
        result.await();

        assertEquals("success", result.outcome);
        assertEquals("06123456FFFFFFFF", clearPinBlock(result.pinBlock, PIK));
        // The first message recorded on expinpad must be exactly the formatted amount.
        assertArrayEquals(ExternalPINpadUtil.formartStr("12.50", true), DeviceStandIn.sent("expinpad").get(0));
    }

    /** MAC, data encryption and serial number of the external pad. */
    @Test
    public void externalPadMacsAndEncrypts() throws Exception {
        String mak = "A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8";
        IPinPadDev pad = SmartPayFactory.getPinPadDev(1);
        pad.disperseMkey((byte) 0, MK);
        pad.disperseMak(wrap(mak, MK), (byte) 2, (byte) 0);
        pad.disperseTdk(wrap(PIK, MK), (byte) 3, (byte) 0);
        IPinPadDev.MacCmd cmd = new IPinPadDev.MacCmd();
        cmd.setPinPadType(true);
        cmd.setwKeyID((byte) 2);
        cmd.setDataAndType("12345678ABC".getBytes(), IPinPadDev.MacCmd.TYPE_X919);

        // Unlike the built-in pad, the external pad's getMac and encryptData answer in bare hex,
        // not JSON.
        assertEquals(x919(mak, "12345678ABC".getBytes()), pad.getMac(cmd));
        // Slot 3 holds the value of PIK as data key, so the reference is encrypted under PIK.
        assertEquals(HexUtil.bytesToHexString(des(true, PIK, "ABCDEFGH".getBytes())),
                pad.encryptData((byte) 0, (byte) 3, null, "ABCDEFGH".getBytes()));
        assertEquals(HexUtil.bytesToHexString("EXPINPAD00000001".getBytes()), pad.getPinPadSn());
    }

    /** Nobody keys in a PIN: both pads report a timeout. */
    @Test
    public void pinEntryTimesOut() throws Exception {
        // Both pad types run in the same test after a single reset, and neither has setPin, so no
        // digit is keyed.
        for (int type = 0; type <= 1; type++) {
            IPinPadDev pad = SmartPayFactory.getPinPadDev(type);
            pad.disperseMkey((byte) 0, MK);
            pad.dispersePik(wrap(PIK, MK), (byte) 1, (byte) 0);

            Result result = new Result();
            pad.getPin(pinCmd(), result);

            assertEquals("pad " + type, "timeout", result.await().outcome);
            assertNull(result.pinBlock);
        }
    }

    /** A work key whose check value does not match is refused, and no PIN block comes without it. */
    @Test
    public void wrongKeyIsRefused() throws Exception {
        // The wrapped PIK followed by 8 hex digits of a check value that must not match it.
        String wrongCheck = wrap(PIK, MK) + "00000000";
        for (int type = 0; type <= 1; type++) {
            IPinPadDev pad = SmartPayFactory.getPinPadDev(type);
            pad.disperseMkey((byte) 0, MK);

            assertEquals("pad " + type, "0", state(pad.dispersePik(wrongCheck, (byte) 1, (byte) 0)));
            DeviceStandIn.setPin("123456");
            Result result = new Result();
            pad.getPin(pinCmd(), result);
            // Slot 1 has no PIK, so any outcome but success passes: timeout, error, exception or
            // cancel.
            assertTrue("pad " + type, !"success".equals(result.await().outcome));
        }
    }
}
