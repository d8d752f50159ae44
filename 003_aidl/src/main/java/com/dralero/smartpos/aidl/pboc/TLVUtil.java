/*
 * Holds a terminal's EMV-style parameters as public fields and serializes them with getData into
 * one flat byte stream of entries, each a tag, a one-byte length and the value, in a fixed tag
 * order. Callers create an instance, whose constructor fills the merchant, terminal and serial
 * defaults, then overwrite whichever fields they need and call getData. The static GET_ and SET_
 * helpers test or set single bits of a byte passed by value, so the caller has to keep the
 * returned byte.
 */
package com.dralero.smartpos.aidl.pboc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TLVUtil {

    /**
     * Tag numbers as ints: the high byte and the low byte are the two tag bytes getData writes, so
     * 0x9F35 appears in the output as 9F 35.
     */
    public static final int PARAM_TYPE = 0x9F35;
    public static final int PARAM_CAP = 0x9F33;
    public static final int PARAM_ADD_CAP = 0x9F40;
    public static final int PARAM_TERM_COUNTRY_CODE = 0x9F1A;
    public static final int PARAM_TRANS_CURR_CODE = 0x5F2A;
    public static final int PARAM_TRANS_CURR_EXP = 0x5F36;
    public static final int PARAM_TRANS_REF_CURR_CODE = 0x9F3C;
    public static final int PARAM_TRANS_REF_CURR_EXP = 0x9F3D;
    public static final int PARAM_ACQ_ID = 0x9F01;
    public static final int PARAM_MER_CATEGORY_CODE = 0x9F15;
    public static final int PARAM_MERCHANT_ID = 0x9F16;
    public static final int PARAM_MERCHANT_NAME_AND_LOCATION = 0x9F4E;
    public static final int PARAM_TERMINAL_ID = 0x9F1C;
    public static final int PARAM_IFD_SERIAL_NUM = 0x9F1E;

    /**
     * Each flag is a distinct single bit from 0x01 to 0x40, so several can be combined with | into
     * one byte and tested with &.
     */
    public static final byte BCTC_TEST_ENB = 0x01;
    public static final byte PBOC2_ENB = 0x02;
    public static final byte VISA_ENB = 0x04;
    public static final byte MASTERCARD_ENB = 0x08;
    public static final byte JCB_ENB = 0x10;
    public static final byte AMEX_ENB = 0x20;
    public static final byte UICS_ENB = 0x40;

    /**
     * Emitted under tag 9F35 with a hardcoded length of 1, giving the bytes 9F 35 01 22 by
     * default.
     */
    public byte _type = 0x22;

    /**
     * An empty array is still emitted: the tag is followed by a zero length byte and no value,
     * giving 9F 33 00.
     */
    public byte[] _cap = new byte[]{};

    // 9F40 Additional Terminal Capabilities
    public byte[] _add_cap = new byte[]{};

    // 9F66 Terminal Transaction Qualifiers
    public byte[] _trans_prop = new byte[]{};

    public byte[] _ics = new byte[]{};

    public byte _status = 0x02;

    /**
     * Written as length 2 followed by these two bytes, giving 9F 1A 02 01 56 with the default.
     */
    public byte[] _term_country_code = new byte[]{0x01, 0x56};

    public byte[] _trans_curr_code = new byte[]{0x01, 0x56};

    /**
     * This single byte is emitted under 5F36 with a hardcoded length of 1, the same way
     * _trans_ref_curr_exp is emitted under 9F3D.
     */
    public byte _trans_curr_exp = 0x0;

    public byte[] _trans_ref_curr_code = new byte[]{0x01, 0x56};

    public byte _trans_ref_curr_exp = 0x0;

    public byte[] _trans_ref_conv = new byte[]{0x00, 0x00, 0x00, 0x00};

    public byte[] _acq_id = new byte[]{};

    public byte[] _mer_category_code = new byte[]{0x12, 0x34};

    /**
     * The four arrays below are filled in the constructor. getData reads their length, so setting
     * any of them to null makes getData throw a NullPointerException, which its IOException catch
     * does not handle.
     */
    public byte[] _merchant_id;

    public byte[] _merchant_name_and_location;

    public byte[] _terminal_id;

    public byte[] _ifd_serial_num;

    public byte[] _default_tdol;

    public TLVUtil(){
        // getBytes uses the platform default charset, and this ASCII text takes one byte per
        // character, so the merchant id is emitted as length 0x0A followed by 10 bytes.
        String sMID = new String("BCTEST Lab");
        _merchant_id = sMID.getBytes();

        String sMNAL = new String("123456789");
        _merchant_name_and_location = sMNAL.getBytes();

        String sTID = new String("12345678");
        _terminal_id = sTID.getBytes();

        // An empty string gives a zero-length array, so 9F1E is emitted with length 0 until a
        // serial number is set.
        String sISN = new String("");
        _ifd_serial_num = sISN.getBytes();

        _default_tdol = new byte[]{};
    }

    /**
     * Writes each entry as a two-byte tag, one length byte and the value bytes, in the order 9F35,
     * 9F33, 9F40, 9F66, 9F1A, 5F2A, 5F36, 9F3C, 9F3D, 9F01, 9F15, 9F16, 9F4E, 9F1C, 9F1E. Returns
     * null only when an IOException is caught.
     */
    public static byte[] getData(TLVUtil tlv){

        byte[] res = null;

        try{
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            // 9F35
            bout.write(new byte[]{(byte)0x9F, 0x35});
            bout.write(0x1);
            bout.write(tlv._type);

            bout.write(new byte[]{(byte)0x9F, 0x33});
            // write(int) keeps only the low eight bits, so a value longer than 255 bytes gets a
            // length byte that no longer matches the bytes after it. The same holds for every
            // length written below.
            bout.write(tlv._cap.length);
            bout.write(tlv._cap);

            // 9F40
            bout.write(new byte[]{(byte)0x9F, 0x40});
            bout.write(tlv._add_cap.length);
            bout.write(tlv._add_cap);

            // 9F66
            bout.write(new byte[]{(byte)0x9F, 0x66});
            bout.write(tlv._trans_prop.length);
            bout.write(tlv._trans_prop);

            //  9F1A
            bout.write(new byte[]{(byte)0x9F, 0x1A});
            bout.write(tlv._term_country_code.length);
            bout.write(tlv._term_country_code);

            // 5F2A
            bout.write(new byte[]{(byte)0x5F, 0x2A});
            bout.write(tlv._trans_curr_code.length);
            bout.write(tlv._trans_curr_code);

            // 5F36
            bout.write(new byte[]{(byte)0x5F, 0x36});
            bout.write(1);
            bout.write(tlv._trans_curr_exp);

            // 9F3C
            bout.write(new byte[]{(byte)0x9F, 0x3C});
            bout.write(tlv._trans_ref_curr_code.length);
            bout.write(tlv._trans_ref_curr_code);

            // 9F3D
            bout.write(new byte[]{(byte)0x9F, 0x3D});
            bout.write(1);
            bout.write(tlv._trans_ref_curr_exp);


            // 9F01
            bout.write(new byte[]{(byte)0x9F, 0x01});
            bout.write(tlv._acq_id.length);
            bout.write(tlv._acq_id);


            // 9F15
            bout.write(new byte[]{(byte)0x9F, 0x15});
            bout.write(tlv._mer_category_code.length);
            bout.write(tlv._mer_category_code);

            // 9F16
            bout.write(new byte[]{(byte)0x9F, 0x16});
            bout.write(tlv._merchant_id.length);
            bout.write(tlv._merchant_id);

            // 9F4E
            bout.write(new byte[]{(byte)0x9F, 0x4E});
            bout.write(tlv._merchant_name_and_location.length);
            bout.write(tlv._merchant_name_and_location);

            // 9F1C
            bout.write(new byte[]{(byte)0x9F, 0x1C});
            bout.write(tlv._terminal_id.length);
            bout.write(tlv._terminal_id);

            // 9F1E
            bout.write(new byte[]{(byte)0x9F, 0x1E});
            bout.write(tlv._ifd_serial_num.length);
            bout.write(tlv._ifd_serial_num);



            // Closing a ByteArrayOutputStream has no effect, so the array taken here already holds
            // every entry written.
            res = bout.toByteArray();
            bout.close();

        }catch (IOException e){
            e.printStackTrace();
        }

        return res;
    }


    public void set_9F66_default(){
        // Leaves the 9F66 entry present but empty, as 9F 66 00, in the next getData output.
        _trans_prop = new byte[]{};
    }


    /**
     * Returns the masked bit rather than a boolean, where nonzero means set. For x = 0xA0 this
     * gives 0x80, while GET_TRANS_PROP_PBOC(0xA0) gives 0.
     */
    public static byte GET_TRANS_PROP_MSD(byte x){

        return (byte)(x & 0x80);
    }

    public static byte GET_TRANS_PROP_PBOCCLSS(byte x){

        return (byte)(x & 0x40);
    }

    public static byte GET_TRANS_PROP_QPBOC(byte x){

        return (byte)(x & 0x20);
    }

    public static byte GET_TRANS_PROP_PBOC(byte x){

        return (byte)(x & 0x10);
    }

    public static byte GET_TRANS_PROP_OFFLINE_ONLY(byte x){

        return (byte)(x & 0x08);
    }

    public static byte GET_TRANS_PROP_ONLINEPIN(byte x){

        return (byte)(x & 0x04);
    }

    public static byte GET_TRANS_PROP_SIGNATURE(byte x){

        return (byte)(x & 0x02);
    }

    /**
     * Java passes x by value, so the compound assignment changes only the local copy and the
     * caller must use the returned byte. For example, SET_TRANS_PROP_QPBOC((byte)0x80) returns
     * (byte)0xA0.
     */
    public static byte SET_TRANS_PROP_MSD(byte x){

        return x |= 0x80;
    }

    public static byte SET_TRANS_PROP_PBOCCLSS(byte x){

        return x |= 0x40;
    }

    public static byte SET_TRANS_PROP_QPBOC(byte x){

        return x |= 0x20;
    }

    public static byte SET_TRANS_PROP_PBOC(byte x){

        return x |= 0x10;
    }

    public static byte SET_TRANS_PROP_OFFLINE_ONLY(byte x){

        return x |= 0x08;
    }

    public static byte SET_TRANS_PROP_ONLINEPIN(byte x){

        return x |= 0x04;
    }

    public static byte SET_TRANS_PROP_SIGNATURE(byte x){

        return x |= 0x02;
    }

    /**
     * Sets bit 0x80, the same mask as SET_TRANS_PROP_MSD, so the two give identical results on the
     * same byte.
     */
    public static byte SET_TRANS_PROP_REQUEST_ONLINEPIN(byte x){

        return x |= 0x80;
    }

    /**
     * Sets bit 0x40, the same mask as SET_TRANS_PROP_PBOCCLSS.
     */
    public static byte SET_TRANS_PROP_REQUEST_CVM(byte x){

        return x |= 0x40;
    }
}
