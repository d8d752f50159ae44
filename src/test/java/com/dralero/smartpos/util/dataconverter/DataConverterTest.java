/*
 * Each test feeds literal inputs to HexUtil, TlvUtil or SecurityUtil and compares the output with
 * fixed results. The DES test also requires the hex-string methods on a SecurityUtil instance to
 * agree with the static byte-array methods.
 */
package com.dralero.smartpos.util.dataconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/** The hex codec, TLV parser and DES rules that the card, PIN-pad and EMV jobs rest on. */
public class DataConverterTest {

    @Test
    public void hexReadsEitherCaseWritesUpperCaseAndToleratesNull() {
        byte[] bytes = {(byte) 0xAB, 0x0C, 0x30};
        assertArrayEquals(bytes, HexUtil.hexStringToByte("ab0c30"));
        assertArrayEquals(bytes, HexUtil.hexStringToByte("AB0C30"));
        assertEquals("AB0C30", HexUtil.bcd2str(bytes));
        // Null prints as an empty string instead of throwing.
        assertEquals("", HexUtil.bcd2str(null));
        assertEquals(0, HexUtil.hexStringToByte("").length);
    }

    @Test(expected = IllegalArgumentException.class)
    public void hexRejectsNonHexText() {
        HexUtil.hexStringToByte("0G");
    }

    @Test
    public void tlvParsesTwoByteTagsAndLongLengths() {
        StringBuilder value200 = new StringBuilder();
        for (int i = 0; i < 200; i++) value200.append("11");
        StringBuilder value300 = new StringBuilder();
        for (int i = 0; i < 300; i++) value300.append("22");
        // Walked through: 5a 08 and eight bytes, with the lower-case tag stored as "5A"; 9F27 01
        // 80, a two-byte tag because 0x9F has all five low bits set; 95 00, a zero length. Then 71
        // 81 C8, where 0x81 says one length byte follows and 0xC8 is 200; and DF31 82 012C, where
        // two length bytes give 300.
        Map<String, String> map = TlvUtil.tlvToMap("5a0862258800000012349F2701809500"
                + "7181C8" + value200 + "DF3182012C" + value300);
        assertEquals("6225880000001234", map.get("5A"));
        assertEquals("80", map.get("9F27"));
        assertEquals("", map.get("95"));
        assertEquals(value200.toString(), map.get("71"));
        assertEquals(value300.toString(), map.get("DF31"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void tlvThrowsWhenValueIsShorterThanItsLength() {
        // Length 08 promises eight bytes but only four follow.
        TlvUtil.tlvToMap("5A0862258800");
    }

    @Test(expected = IllegalArgumentException.class)
    public void tlvThrowsWhenTagEndsEarly() {
        // 0x9F announces a second tag byte that never arrives.
        TlvUtil.tlvToMap("9F");
    }

    @Test
    public void desMatchesKnownVectorAndTwoKey3DesIsK1K2K1() {
        byte[] k1 = HexUtil.hexStringToByte("133457799BBCDFF1");
        byte[] k2 = HexUtil.hexStringToByte("0123456789ABCDEF");
        byte[] plain = HexUtil.hexStringToByte("0123456789ABCDEF");
        assertEquals("85E813540F0AB405", HexUtil.bcd2str(SecurityUtil.encryptDes(k1, plain)));
        // The static method takes the key first, while encryptDES takes the data first and the key
        // second, both as hex text.
        assertEquals("85E813540F0AB405", new SecurityUtil().encryptDES("0123456789ABCDEF", "133457799BBCDFF1"));

        // Two-key triple DES built by hand: encrypt with k1, decrypt with k2, encrypt with k1
        // again; key16 is k1 followed by k2.
        byte[] expected = SecurityUtil.encryptDes(k1, SecurityUtil.decryptDes(k2, SecurityUtil.encryptDes(k1, plain)));
        String key16 = "133457799BBCDFF10123456789ABCDEF";
        String cipher = new SecurityUtil().encrype3DES("0123456789ABCDEF", key16);
        assertEquals(HexUtil.bcd2str(expected), cipher);
        assertArrayEquals(plain, SecurityUtil.decrypt3Des(HexUtil.hexStringToByte(key16), expected));
        assertEquals("0123456789ABCDEF", new SecurityUtil().decrypt3DES(cipher, key16));
    }
}
