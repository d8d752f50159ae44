/*
 * Checks BytesUtil's conversions by building fields as a message would carry them and reading each
 * one back. It then checks which malformed inputs throw and which return null or false.
 */
package com.dralero.smartpos.util.dataconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BytesUtilTest {

    private final BytesUtil util = BytesUtil.getInstance();

    /** A message built from numbers, text and hex reads back field by field. */
    @Test
    public void fieldsConvertToBytesAndBack() throws Exception {
        byte[] amount = util.intToBytes(125000);
        byte[] stamp = util.longToBytes(1765800000000L);
        byte[] rate = util.floatToBytes(0.0125f);
        byte[] name = util.gbkStringToBytes("加油站");
        // bcdBytesToString turns the four amount bytes into hex text, so the frame is 02, those
        // four bytes, then 03: six bytes in all.
        byte[] frame = util.hexStringToBytes("02" + util.bcdBytesToString(amount) + "03");

        // Offset 1 skips the leading 02, so the int is read from exactly the four amount bytes.
        assertEquals(125000, util.bytesToInt(frame, 1));
        assertEquals(1765800000000L, util.bytesToLong(stamp));
        assertEquals(0.0125f, util.bytesToFloat(rate), 0f);
        assertEquals((short) -2, util.bytesToShort(util.shortToBytes((short) -2)));
        assertEquals("加油站", util.bytesToString(name));
        // GBK takes two bytes per Chinese character, so three characters make six bytes.
        assertEquals(6, name.length);
        assertEquals("FF00", util.negateBytes(new byte[]{0x00, (byte) 0xFF}));
        // Each group of eight digits becomes one byte: 10000001 is 0x81 and 00001111 is 0x0F.
        assertArrayEquals(new byte[]{(byte) 0x81, 0x0F}, util.binaryStrToBytes("1000000100001111"));
        assertEquals("1000000100001111", BytesUtil.bytesToBinaryString(new byte[]{(byte) 0x81, 0x0F}));
        // Bytewise: 0x12 ^ 0x01 = 0x13 and 0x34 ^ 0x36 = 0x02.
        assertArrayEquals(new byte[]{0x13, 0x02}, util.xor(new byte[]{0x12, 0x34}, new byte[]{0x01, 0x36}));
        assertTrue(util.compareBytes(amount, util.intToBytes(125000)));
        // Each byte is written as two hex digits followed by a comma, including the last.
        assertEquals("12,34,", BytesUtil.byteToString(new byte[]{0x12, 0x34}));
        assertArrayEquals(new byte[]{0x02, (byte) 0xE8, 0x48}, util.hexStringToBytes("02e848"));
    }

    @Test
    public void shortOrMissingInputIsRefused() throws Exception {
        try {
            util.bytesToInt(new byte[3]);
            fail();
        } catch (Exception expected) {
        }
        try {
            // Offset 1 into eight bytes would need index 8, one past the end.
            util.bytesToLong(new byte[8], 1);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        try {
            util.binaryStrToBytes("1010201");
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            // Eight characters is an acceptable length, so only the digit 2 causes the refusal.
            util.binaryStrToBytes("10102010");
            fail();
        } catch (RuntimeException expected) {
        }
        assertNull(util.hexStringToBytes("123"));
        assertNull(util.hexStringToBytes("12G4"));
        // An empty array gives null here, whereas HexUtil.bcd2str gives an empty string for null.
        assertNull(util.bcdBytesToString(new byte[0]));
        assertNull(util.xor(new byte[]{1}, new byte[]{1, 2}));
        assertFalse(util.compareBytes(new byte[]{1}, new byte[]{1, 2}));
        assertFalse(util.bytesToBoolean(new byte[]{2}));
    }
}
