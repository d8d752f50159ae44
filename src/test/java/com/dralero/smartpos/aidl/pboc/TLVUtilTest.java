/*
 * Checks how TLVUtil.getData encodes terminal parameters: each one as two tag bytes, a one-byte
 * length and the value. The block starts with 9F35 and 9F33 and ends with 9F1E. indexOf locates a
 * tag whose offset depends on the lengths of earlier values.
 */
package com.dralero.smartpos.aidl.pboc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TLVUtilTest {

    /** The terminal parameters come out as tag, one-byte length, value, in the kernel's order. */
    @Test
    public void getDataWritesEachParameterAsTagLengthValue() {
        TLVUtil tlv = new TLVUtil();
        tlv._cap = new byte[]{(byte) 0xE0, (byte) 0xF8, (byte) 0xC8};
        tlv._terminal_id = "87654321".getBytes();

        byte[] data = TLVUtil.getData(tlv);

        // 9F35 carries 0x22 even though the test never sets it, so fields left unset still appear
        // with their defaults.
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x35, 1, 0x22}, Arrays.copyOfRange(data, 0, 4));
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x33, 3, (byte) 0xE0, (byte) 0xF8, (byte) 0xC8},
                Arrays.copyOfRange(data, 4, 10));
        int at = indexOf(data, new byte[]{(byte) 0x9F, 0x1C});
        assertEquals(8, data[at + 2]);
        assertEquals("87654321", new String(data, at + 3, 8));
        // the last tag, the empty serial number, closes the block
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x1E, 0}, Arrays.copyOfRange(data, data.length - 3, data.length));
    }

    private static int indexOf(byte[] data, byte[] tag) {
        // Only the two tag bytes are compared, and the first occurrence wins.
        for (int i = 0; i + tag.length <= data.length; i++) {
            if (data[i] == tag[0] && data[i + 1] == tag[1]) {
                return i;
            }
        }
        return -1;
    }
}
