/*
 * Builds the byte payloads of commands for a PIN pad and holds the pad's version reply. Each
 * nested command class is filled through setters and then serialized by its getCmd, which writes
 * the current field values in a fixed order into a ByteArrayOutputStream and packs several small
 * flags into one mode byte with shifts. Every setter that matters must run before getCmd, and any
 * array that getCmd writes without a null check must be non-null, or OutputStream.write(byte[])
 * throws NullPointerException. GetMacCmd can pad its data to a multiple of 8 bytes beforehand, and
 * GetPINPadVersion turns fixed-size byte buffers into strings.
 */
package com.dralero.mid.bean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PINPadUtil {

    /**
     * 密码键盘事件回调
     *
     */
    public interface PINPadEventListener {
        void event(String msg);
    }

    public static class EDSCmd {
        /**
         * 命令数据: mode + packData [+ mac]
         */


        public static byte MODE_ENCRYPT_COMMUNICATION = 0;
        /**
         * Values are shared across flags: MODE_ENCRYPT_COMMUNICATION and MODE_ENCRYPT are both 0,
         * while MODE_ENCRYPT_STORAGE, MODE_DECRYPT, MODE_3DES and MODE_MAC are all 1, so which bit
         * a value sets depends only on the setter it is passed to.
         */
        public static byte MODE_ENCRYPT_STORAGE = 1;
        public static byte MODE_ENCRYPT = 0;
        public static byte MODE_DECRYPT = 1;
        public static byte MODE_3DES = 1;
        public static byte MODE_MAC = 1;
        /**
         * Each flag lands in its own bit of the mode byte: enryptMode in bit 7, enryptOrDecrypt in
         * bit 6, enrypt3DES in bit 1 and enryptMAC in bit 0, with bits 2 to 5 left clear; all
         * default to 0, giving mode 0x00.
         */
        private byte enryptMode;
        private byte enryptOrDecrypt;
        private byte enrypt3DES = 0;
        private byte enryptMAC = 0;
        /**
         * Written by getCmd with no null check, so it must be set before getCmd is called.
         */
        private byte[] packData;
        /**
         * Optional; while it is null, getCmd ends the command right after packData.
         */
        private byte[] mac;

        public void setEnryptMode(byte enryptMode) {
            this.enryptMode = enryptMode;
        }

        public void setEnryptOrDecrypt(byte enryptOrDecrypt) {
            this.enryptOrDecrypt = enryptOrDecrypt;
        }

        /**
         * @param enrypt3DES the enrypt3DES to set
         */
        public void setEnrypt3DES(byte enrypt3DES) {
            this.enrypt3DES = enrypt3DES;

        }

        /**
         * @param enryptMAC the enryptMAC to set
         */
        public void setEnryptMAC(byte enryptMAC) {
            this.enryptMAC = enryptMAC;
        }

        public void setPackData(byte[] packData) {
            this.packData = packData;
        }

        public void setMac(byte[] mac) {
            this.mac = mac;
        }


        /**
         * 获取Mode
         */
        private byte getMode() {
            // The flags are ORed without masking, so each must be 0 or 1 to stay in its own bit.
            // Example: storage (1), decrypt (1), 3DES (1), no MAC (0) gives 0x80 | 0x40 | 0x02 =
            // 0xC2, held as the byte -62 but written by write(int) as 0xC2.
            return (byte) (enryptMode << 7 | enryptOrDecrypt << 6 | enrypt3DES << 1 | enryptMAC);
        }

        /**
         * 获得命令
         *
         * @throws java.io.IOException
         */
        public byte[] getCmd() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(getMode());
            bos.write(packData);
            // No length field separates mac from packData, so the output is 1 + packData.length (+
            // mac.length); for example, 16 data bytes and a 4-byte mac give 21 bytes.
            if (mac != null) {
                bos.write(mac);
            }
            return bos.toByteArray();
        }
    }

    /**
     * Unlike EDSCmd, the key ID comes before the mode byte, and no part of the layout is optional.
     */
    public static class EDRSACmd {
        /**
         * 命令数据: keyID + mode + data
         */

        public static byte MODE_ENCRYPT = 0;
        public static byte MODE_DECRYPT = 1;
        public static byte KEYMODE_PUBLIC = 0;
        public static byte KEYMODE_PRIVATE = 1;
        /**
         * Goes to bit 7 of the mode byte, and mode_key goes to bit 0.
         */
        private byte mode_EncryptOrDecrypt;
        //0=公钥，1=私钥
        private byte mode_key;
        private byte[] data;
        /**
         * Defaults to 0 and is always the first byte of the command.
         */
        private byte keyID;

        /**
         * @param keyID the keyID to set
         */
        public void setKeyID(byte keyID) {
            this.keyID = keyID;
        }

        public void setMode_EncryptOrDecrypt(byte mode_EncryptOrDecrypt) {
            this.mode_EncryptOrDecrypt = mode_EncryptOrDecrypt;
        }

        /**
         * @param mode_key the mode_key to set
         */
        public void setMode_key(byte mode_key) {
            this.mode_key = mode_key;
        }

        /**
         * @param data the data to set
         */
        public void setData(byte[] data) {
            this.data = data;
        }

        /**
         * 获取Mode
         */
        private byte getMode() {
            // Example: MODE_DECRYPT with KEYMODE_PRIVATE gives 0x80 | 0x01 = 0x81, and encrypting
            // with the public key gives 0x00; mode_key is not masked, so it should be 0 or 1.
            return (byte) (mode_EncryptOrDecrypt << 7 | mode_key);
        }

        /**
         * 获得命令
         *
         * @throws java.io.IOException
         */
        public byte[] getCmd() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(keyID);
            bos.write(getMode());
            // data must be non-null; the command length is data.length + 2.
            bos.write(data);
            return bos.toByteArray();
        }
    }

    public static class GetPINCmd {
        /**
         * 命令数据: wKeyId + mode + min + max [+ random] [+ cardNo]
         */

        private byte wKeyId = 0;

        /**
         * Values 0 to 4 are shifted left by 4 in getMode, so they occupy bits 4 to 6 of the mode
         * byte (4 becomes 0x40).
         */
        public static byte MODE_ISO_ENCRYPT_ZERO = 0;
        public static byte MODE_ISO_ENCRYPT_ONE = 1;
        public static byte MODE_ISO_ENCRYPT_TWO = 2;
        public static byte MODE_ISO_ENCRYPT_THREE = 3;
        public static byte MODE_ISO_ENCRYPT_FOUR = 4;

        private byte encryMode;
        public static byte MODE_NEED_CARD = 1;
        public static byte MODE_NO_NEED_CARD = 0;
        /**
         * Bit 3 of the mode byte; when it equals MODE_NEED_CARD, getCmd appends cardNo.
         */
        private byte needCardCalc;
        public static byte MODE_INPUT_TIMES_ONCE = 0;
        public static byte MODE_INPUT_TIMES_TWICE = 1;
        /**
         * Bit 2 of the mode byte.
         */
        private byte inputTimes;
        /**
         * Bit 0 of the mode byte; with MODE_SELECT_PIN_MODE_PROCESSKEY and any encryMode other
         * than MODE_ISO_ENCRYPT_TWO, getCmd appends random.
         */
        private byte PINMode;
        public static byte MODE_SELECT_PIN_MODE_WKEY = 0;
        public static byte MODE_SELECT_PIN_MODE_PROCESSKEY = 1;

        /**
         * Both lengths default to 6 and are sent as single bytes right after the mode byte.
         */
        private byte min = 6;
        private byte max = 6;
        private byte[] cardNo = null;
        private byte[] random;
        /**
         * Defaults to true, which leaves bit 1 of the mode byte clear.
         */
        private boolean cancelable = true;

        public void setRandom(byte[] random) {
            this.random = random;
        }

        /**
         * wKeyId defaults to 0 and is always the first byte of the command.
         */
        public void setwKeyId(byte keyId) {
            this.wKeyId = keyId;
        }

        private byte getMode() {
            // 不可取消时置位
            int sign = 0;
            if (cancelable) {
                sign = 0;
            } else {
                sign = 1;
            }
            // Example: encryMode 2, needCardCalc 1, inputTimes 1, not cancelable, PINMode 0 gives
            // 0x20 | 0x08 | 0x04 | 0x02 = 0x2E; none of the fields is masked.
            return (byte) (encryMode << 4 | needCardCalc << 3 | inputTimes << 2
                    | sign << 1 | PINMode);
        }

        public void setEncryMode(byte encryMode) {
            this.encryMode = encryMode;
        }

        public void setNeedCardCalc(byte needCardCalc) {
            this.needCardCalc = needCardCalc;
        }

        /**
         * @param inputTimes the inputTimes to set
         */
        public void setInputTimes(byte inputTimes) {
            this.inputTimes = inputTimes;
        }

        /**
         * 设置密码是否可以被取消
         *
         * @param cancelable the cancelable to set
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        /**
         * @return the inputTimes
         */
        public byte getInputTimes() {
            return this.inputTimes;
        }

        public void setPINEncryMode(byte PINMode) {
            this.PINMode = PINMode;
        }

        /**
         * @param min the min to set
         */
        public void setMin(byte min) {
            this.min = min;
        }

        /**
         * @param max the max to set
         */
        public void setMax(byte max) {
            this.max = max;
        }

        /**
         * @param cardNo the cardNo to set
         */
        public void setCardNo(byte[] cardNo) {
            this.cardNo = cardNo;
        }

        /**
         * The fixed header is wKeyId, mode, min and max, and random then cardNo may follow in that
         * order. Example: encryMode 0, PINMode 1 and needCardCalc 1 with an 8-byte random and a
         * 16-byte cardNo give 4 + 8 + 16 = 28 bytes.
         */
        public byte[] getCmd() throws IOException {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(wKeyId);
            bos.write(getMode());
            bos.write(min);
            bos.write(max);
            // Under MODE_ISO_ENCRYPT_TWO, random is left out even if it was set; when this branch
            // is taken, random must be non-null.
            if (encryMode != MODE_ISO_ENCRYPT_TWO && PINMode == MODE_SELECT_PIN_MODE_PROCESSKEY) {
                bos.write(random);
            }
            // cardNo is sent only when needCardCalc is 1 and must then be non-null; otherwise it
            // is ignored even if set.
            if (needCardCalc == PINPadUtil.GetPINCmd.MODE_NEED_CARD) {
                bos.write(cardNo);
            }
            return bos.toByteArray();
        }
    }

    public static class PINSignCmd {
        /**
         * 命令数据: type + hash + sign + msg
         */

        public static byte TYPE_M3_BOOT = 0x11;
        /**
         * The type codes group by high nibble: 0x11 and 0x12 share 1, and 0x21 to 0x23 share 2.
         */
        public static byte TYPE_M3_APP = 0x12;
        public static byte TYPE_A10_BOOT = 0x21;
        public static byte TYPE_A10_SYS = 0x22;
        public static byte TYPE_A10_APP = 0x23;

        private byte type;
        private byte[] hash;
        private byte[] sign;
        private byte[] msg;

        public void setType(byte type) {
            this.type = type;
        }

        public void setHash(byte[] hash) {
            this.hash = hash;
        }

        public void setSign(byte[] sign) {
            this.sign = sign;
        }

        public void setMsg(byte[] msg) {
            this.msg = msg;
        }

        /**
         * The four parts are concatenated with no length fields, so the output is 1 + hash, sign
         * and msg lengths, and all three arrays must be non-null.
         */
        public byte[] getCmd() throws IOException {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(type);
            bos.write(hash);
            bos.write(sign);
            bos.write(msg);
            return bos.toByteArray();
        }
    }

    /**
     * setData(byte[]) stores data unpadded, while the padding setters replace it with a padded
     * copy; getCmd sends whatever data holds last.
     */
    public static class GetMacCmd {

        /**
         * Defaults to MODE_DEFAULT, so getCmd sends no random until the mode is changed.
         */
        private byte mode = 0;
        private byte wKeyID = 0;
        /**
         * Has no initializer, so it starts at 0, which matches none of the TYPE constants.
         */
        private byte type;
        private byte[] random;
        private byte[] data;
        /**
         * These format codes are read only by setData(byte[], byte) and differ from the TYPE codes
         * used by setDataByType: the zero marker is format 0 but type 6, the 0x80 marker is format
         * 1 but type 2, and plain zero fill is format 2 but type 4.
         */
        public static byte DATA_FORMAT_00 = 0;
        public static byte DATA_FORMAT_80 = 1;
        public static byte DATA_FORMAT_NOTENOUGH_00 = 2;
        public static byte MODE_DEFAULT = 0;
        public static byte MODE_DEFINE = 1;
        /**
         * Equals MODE_DEFINE with bit 6 (0x40) also set; getCmd treats both alike.
         */
        public static byte MODE_DEFINE_SR = 0x41;
        public static byte TYPE_X919 = 2;
        public static byte TYPE_CUP_ECB = 3;
        public static byte TYPE_X919_MP = 4;
        public static byte TYPE_BOC_EXTENED = 5;
        public static byte TYPE_X919_00 = 6;        //X9.19, 00填充
        public static byte TYPE_XOR_3DES = 7;

        /**
         * @param mode the mode to set
         */
        public void setMode(byte mode) {
            this.mode = mode;
        }

        /**
         * @param wKeyID the wKeyID to set
         */
        public void setwKeyID(byte wKeyID) {
            this.wKeyID = wKeyID;
        }

        /**
         * @param type the type to set
         */
        public void setType(byte type) {
            this.type = type;
        }

        /**
         * @param random the random to set
         */
        public void setRandom(byte[] random) {
            this.random = random;
        }

        /**
         * @param data the data to set
         */
        public void setData(byte[] data) {
            this.data = data;
        }

        /**
         * The type value is stored and the data is padded for it as in
         * setDataByType(byte[], byte).
         */
        public void setDataAndType(byte[] data, byte type) throws Exception {
            this.data = data;
            this.type = type;
            setDataByType(this.data, this.type);
        }

        /**
         * Pads according to the given type but never stores it, so setType or setDataAndType must
         * set the type that getCmd sends; null data throws NullPointerException.
         */
        public void setDataByType(byte[] data, byte type) throws Exception {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The 0x00 marker is always appended before padding: 8 bytes become 16, and empty data
            // becomes 8 zero bytes.
            if (type == TYPE_X919_00) {
                bos.write(data);
                bos.write(0);
                byte[] bosTemp = bos.toByteArray();
                if (bosTemp.length % 8 != 0) {
                    // a ranges from 1 to 7, the zeros needed to reach the next multiple of 8; for
                    // example, 13 bytes give a = 3 and a 16-byte result.
                    int a = 8 - (bosTemp.length % 8);
                    for (int i = 0; i < a; i++) {
                        bos.write(0);
                    }
                }
            } else if (type == TYPE_X919) {
                bos.write(data);
                // The 0x80 marker is appended first: 5 data bytes become 5 + 1 + 2 zeros = 8.
                bos.write(0x80);
                byte[] bosTemp = bos.toByteArray();
                if (bosTemp.length % 8 != 0) {
                    int a = 8 - (bosTemp.length % 8);
                    for (int i = 0; i < a; i++) {
                        bos.write(0);
                    }
                }
            } else if (type == TYPE_X919_MP) {
                //末尾补0至8字节的倍数
                bos.write(data);
                // With no marker, data already a multiple of 8, empty data included, is left as
                // is; 10 bytes become 16.
                byte[] bosTemp = bos.toByteArray();
                if (bosTemp.length % 8 != 0) {
                    int a = 8 - (bosTemp.length % 8);
                    for (int i = 0; i < a; i++) {
                        bos.write(0);
                    }
                }
            } else
                bos.write(data);
            // Any other type, such as TYPE_CUP_ECB or TYPE_XOR_3DES, takes the else branch and
            // keeps data byte for byte; the result replaces this.data.
            this.data = bos.toByteArray();
        }

        /**
         * 获得mac数据
         *
         * @param data
         * @param format
         * @throws Exception
         */
        public void setData(byte[] data, byte format) throws Exception {
            // Applies the same three padding rules as setDataByType but picks them by DATA_FORMAT
            // code; type is left unchanged, and unknown formats copy data unchanged.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (format == DATA_FORMAT_00) {
                bos.write(data);
                bos.write(0);
                byte[] bosTemp = bos.toByteArray();
                if (bosTemp.length % 8 != 0) {
                    int a = 8 - (bosTemp.length % 8);
                    for (int i = 0; i < a; i++) {
                        bos.write(0);
                    }
                }
            } else if (format == DATA_FORMAT_80) {
                bos.write(data);
                bos.write(0x80);
                byte[] bosTemp = bos.toByteArray();
                if (bosTemp.length % 8 != 0) {
                    int a = 8 - (bosTemp.length % 8);
                    for (int i = 0; i < a; i++) {
                        bos.write(0);
                    }
                }
            } else if (format == DATA_FORMAT_NOTENOUGH_00) {
                //末尾补0至8字节的倍数
                bos.write(data);
                byte[] bosTemp = bos.toByteArray();
                if (bosTemp.length % 8 != 0) {
                    int a = 8 - (bosTemp.length % 8);
                    for (int i = 0; i < a; i++) {
                        bos.write(0);
                    }
                }
            } else
                bos.write(data);
            this.data = bos.toByteArray();
        }

        /**
         * 获取命令
         *
         * @throws java.io.IOException
         */
        public byte[] getCmd() throws IOException {
            // mode, wKeyID and type are one byte each; no padding happens here, and data must be
            // non-null. Example: MODE_DEFINE with an 8-byte random and 16 bytes of data gives 3 +
            // 8 + 16 = 27 bytes.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(mode);
            bos.write(wKeyID);
            bos.write(type);
            // random is appended for MODE_DEFINE and MODE_DEFINE_SR. MODE_DEFAULT sends mode, key,
            // type and data alone, so random must be set for the other two.
            if (mode == MODE_DEFINE || mode == MODE_DEFINE_SR)
                bos.write(random);
            bos.write(data);
            return bos.toByteArray();
        }
    }

    public static class GetPINPadVersion {

        /**
         * The buffers start zero-filled at 16 or 32 bytes; the setters replace the array reference
         * without checking its length.
         */
        private byte[] bootHardVer = new byte[16];
        private byte[] bootSoftVer = new byte[16];
        private byte[] bootBuildTime = new byte[32];
        private byte[] appHardVer = new byte[16];
        private byte[] appSoftVer = new byte[16];
        private byte[] appBuildTime = new byte[32];

        /**
         * @param bootHardVer the bootHardVer to set
         */
        public void setBootHardVer(byte[] bootHardVer) {
            this.bootHardVer = bootHardVer;
        }

        /**
         * @param bootSoftVer the bootSoftVer to set
         */
        public void setBootSoftVer(byte[] bootSoftVer) {
            this.bootSoftVer = bootSoftVer;
        }

        /**
         * @param bootBuildTime the bootBuildTime to set
         */
        public void setBootBuildTime(byte[] bootBuildTime) {
            this.bootBuildTime = bootBuildTime;
        }

        /**
         * @param appHardVer the appHardVer to set
         */
        public void setAppHardVer(byte[] appHardVer) {
            this.appHardVer = appHardVer;
        }

        /**
         * @param appSoftVer the appSoftVer to set
         */
        public void setAppSoftVer(byte[] appSoftVer) {
            this.appSoftVer = appSoftVer;
        }

        /**
         * @param appBuildTime the appBuildTime to set
         */
        public void setAppBuildTime(byte[] appBuildTime) {
            this.appBuildTime = appBuildTime;
        }

        /**
         * @return the bootHardVer
         */
        public String getBootHardVer() {
            // new String decodes with the platform default charset and does not trim, so in
            // charsets such as UTF-8 trailing zero bytes stay as NUL characters, and an unset
            // field yields 16 NULs instead of an empty string.
            return new String(bootHardVer);
        }

        /**
         * @return the bootSoftVer
         */
        public String getBootSoftVer() {
            return new String(bootSoftVer);
        }

        /**
         * @return the bootBuildTime
         */
        public String getBootBuildTime() {
            return new String(bootBuildTime);
        }

        /**
         * @return the appHardVer
         */
        public String getAppHardVer() {
            return new String(appHardVer);
        }

        /**
         * @return the appSoftVer
         */
        public String getAppSoftVer() {
            return new String(appSoftVer);
        }

        /**
         * @return the appBuildTime
         */
        public String getAppBuildTime() {
            return new String(appBuildTime);
        }
    }
}
