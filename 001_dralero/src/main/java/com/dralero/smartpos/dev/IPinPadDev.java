/*
 * Declares the pin pad device operations (PIN entry, key dispersal, MAC, encryption, key download
 * and display) and the helper types they exchange: a display callback, an error-code table and two
 * command builders. MacCmd and PinCmd are filled through setters and then serialised by getCmd
 * into a byte command, so every field that getCmd reads must be set first. MacCmd pads its data
 * when the data is set, according to the MAC type and the pinPadType flag. PinCmd formats the card
 * number when it is set and packs its options into one mode byte when the command is built. One
 * MacCmd flag is static and shared by all instances.
 */
package com.dralero.smartpos.dev;

import com.dralero.mid.bean.PINPadUtil;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.impl.PinCallback;
import com.dralero.smartpos.util.dataconverter.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * PIN PAD设备
 */
public interface IPinPadDev {

    /**
     * Passed to display, its execute method receives the two lines of text.
     */
    public interface DisplayCallback {
        /**
         * pin键盘显示
         *
         * @param content1 第一行内容
         * @param content2 第二行内容
         */
        public abstract void execute(String content1, String content2);
    }

    /**
     * PIN PAD返回错误信息和错误码
     */
    public final class C {

        /**
         * wKeyId没有指定密钥
         */
        public static final byte[] USE_NO = {(byte) 0xFF, (byte) 0xFF};

        /**
         * PIN PAD返回错误码和错误信息
         */
        public static final Map<Integer, String> ERR_LIST = new HashMap<Integer, String>() {
            // Needed because the table is an anonymous HashMap subclass filled by an instance
            // initializer, and HashMap is Serializable.
            private static final long serialVersionUID = 606835805123902960L;

            {
                // Keys are the numeric error codes returned by the pin pad. Codes 18 to 254 have
                // no entry, so get returns null for them.
                put(0, "无错误");
                put(1, "PED 锁死");
                put(2, "不识别的指令");
                put(3, "参数错误");
                put(4, "目录错误");
                put(5, "AuthCode 错误");
                put(6, "重复设置 UID");
                put(7, "重复设置 PSW");
                put(8, "重复设置主密钥");
                put(9, "重复设置认证密钥");
                put(10, "认证失败");
                put(11, "工作密钥无效,请重新签到");
                put(12, "主密钥无效");
                put(13, "认证密钥无效");
                put(14, "两次输入的 PIN 不一致");
                put(15, "输入密码为空");
                put(16, "操作太频繁");
                put(17, "密钥非法（密码键盘内存在相同密钥）");
                put(255, "未知异常");

            }
        };
    }

    /**
     * 获取PINPAD中的密码
     *
     * @param getPINCmd 业务数据
     * @param callback  回调函数
     */
    public void getPin(IPinPadDev.PinCmd getPINCmd, PinCallback callback);

    /**
     * 第一种方式获取PIN，需要激活
     *
     * @param getPINCmd 业务数据
     * @param callback  回调函数
     */
    public void getPinWithMethodOne(IPinPadDev.PinCmd getPINCmd, PinCallback callback);

    /**
     * 第二种方式获取PIN，不需要激活
     *
     * @param getPINCmd 业务数据
     * @param callback  回调函数
     */
    public void getPinWithMethodTwo(IPinPadDev.PinCmd getPINCmd,
                                    PinCallback callback);


    /**
     * 取消getPin
     */
    public String cancelGetPin();

    /**
     * 对PIN PAD中MK进行分散
     *
     * @param key  16位的TMK,传null则使用现有密钥
     * @param wKey 16位的wkeyID
     * @return 分散后的密钥
     */
    public String disperseMkey(byte wKey, String key);

    /**
     * 分散PAK
     *
     * @param key  16位的TAK,传null则使用现有密钥
     * @param wKey 16位的wkeyID
     * @return 分散后的密钥
     */
    public String disperseMak(String key, byte wKey, byte mode);

    /**
     * 分散PIK
     *
     * @param key  16位的TPK,传null则使用现有密钥
     * @param wKey 16位的wkeyID
     * @return 分散后的密钥
     */
    public String dispersePik(String key, byte wKey, byte mode);

    /**
     * 获取最新的Mac
     *
     * @param macCmd Mac计算指令
     * @return Mac结果
     */
    public String getMac(MacCmd macCmd) throws Exception;

    /**
     * 分散数据
     *
     * @param key  16位的TDK,传null则使用现有密钥
     * @param wKey 16位的wkeyID
     * @return 分散后的密钥
     */
    public String disperseTdk(String key, byte wKey, byte mode);

    /**
     * 获取随机数
     *
     * @return 随机数
     * @throws Exception pin pad异
     */
    public String getRandom() throws Exception;

    /**
     * 加密数据
     *
     * @param wKey 密钥ID
     * @param mode 数据模式:0x00 加密,0x01 解密
     * @param data 待加密数据
     * @return 加密结果
     */
    public String encryptData(byte wKey, byte mode, byte[] data, byte[] ivParam) throws Exception;

    /**
     * 下载输入
     *
     * @param key 密文密钥数据域
     * @return
     */
    public String downKEY(String key);

    /**
     * 下载TMK
     *
     * @param key16 密文密钥数据域 20字节
     * @param encryType
     * @return 下载结果21,22,23
     */
    public String downTMK(String key16, byte encryType);

    /**
     * 重置PINPAD，取消上次操作
     */
    public void confirmGetPin();

    /**
     * 密码键盘显示指定文字
     *
     * @param content1 第一行内容，最多16个字符
     * @param content2 第二行内容，最多16个字符
     * @param callback 回调函数
     */
    public void display(String content1, String content2,
                        IPinPadDev.DisplayCallback callback);

    /**
     * 获取PIN PAD的SN号
     *
     * @return PIN PAD的SN号
     * @throws Exception
     */
    public String getPinPadSn() throws Exception;

    /**
     * MAC计算指令
     */
    public class MacCmd extends PINPadUtil.GetMacCmd {

        /**
         * Defaults to MODE_DEFAULT (0x00), in which getCmd writes no random bytes.
         */
        private byte mode = 0;
        /**
         * Second byte of the MAC command, defaulting to key slot 0x00.
         */
        private byte wKeyID = 0x00;
        /**
         * Third byte of the command. It stays 0 until setType or setDataAndType is called, and
         * getCmd may overwrite it.
         */
        private byte type;
        /**
         * Written between type and data only in MODE_DEFINE or MODE_DEFINE_SR. Its length is not
         * checked.
         */
        private byte[] random;
        /**
         * Holds the bytes exactly as they will be sent, already padded when set through
         * setDataAndType. It must be set before getCmd is called.
         */
        private byte[] data;
        //MKSK和DUKPT
        private boolean pinPadType = false;

        /**
         * Static, so calling setIsForceX919EndFill80Return8Bytes on any instance changes how
         * getCmd encodes TYPE_X919 for every MacCmd, including ones built earlier.
         */
        private static boolean isForceX919EndFill80Return8Bytes = true;

        /**
         * FontClass(0x00),：0x00
         * FontClass(0x01)	：0x80
         * FontClass(0x02)	： 0x00 在最后回8个字节
         */

        public static byte DATA_FORMAT_00 = (byte) 0x00;
        public static byte DATA_FORMAT_80 = (byte) 0x01;
        public static byte DATA_FORMAT_NOTENOUGH_00 = (byte) 0x02;


        /**
         * getCmd() inserts random only when mode equals MODE_DEFINE (0x01) or MODE_DEFINE_SR
         * (0x41). With MODE_DEFAULT, no random bytes are written.
         */
        public static byte MODE_DEFAULT = (byte) 0x00;// 国密mode，无随机数，密钥更新后调用一次返回固定值
        public static byte MODE_DEFINE = (byte) 0x01;// 自定义模式，需带上随机数
        public static byte MODE_DEFINE_SR = (byte) 0x41;// 自定义模式，需带上随机数，有密钥更新

        /**
         * 数据后补0x80，再以0x00补足8的倍数
         */
        public static byte TYPE_X919 = (byte) 0x82;
        /**
         * setDataByType has no branch for this type, so its data is stored without padding. The
         * same holds for TYPE_BOC_EXTENED and TYPE_XOR_3DES.
         */
        public static byte TYPE_CUP_ECB = (byte) 0x83;
        /**
         * 以0x00补足8的倍数
         */
        public static byte TYPE_X919_MP = (byte) 0x84;
        public static byte TYPE_BOC_EXTENED = (byte) 0x85;
        /**
         * 数据后补0x00，再以0x00补足8的倍数
         */
        public static byte TYPE_X919_00 = (byte) 0x86;

        public static byte TYPE_XOR_3DES = (byte) 0x87;

        /**
         * The mode decides in getCmd whether random is written, so also set random when choosing
         * MODE_DEFINE or MODE_DEFINE_SR.
         */
        public void setMode(byte mode) {
            this.mode = mode;
        }

        public byte getMode() {
            return mode;
        }

        public void setwKeyID(byte wKeyID) {
            this.wKeyID = wKeyID;
        }

        public byte getwKeyId() {
            return wKeyID;
        }

        /**
         * Sets only the type byte and applies no padding, unlike setDataAndType.
         */
        @Deprecated
        public void setType(byte type) {
            this.type = type;
        }

        public byte getType() {
            return type;
        }

        public void setRandom(byte[] random) {
            this.random = random;
        }

        public byte[] getRandom() {
            return random;
        }

        /**
         * Stores the bytes unpadded. setDataAndType calls this directly when pinPadType is true.
         */
        @Deprecated
        public void setData(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * 是否强制x919的数据按照80填充之后，进行8字节异
         *
         * @param isForce
         */
        public void setIsForceX919EndFill80Return8Bytes(boolean isForce) {
            // Writes the static flag, so the setting outlives this instance and affects all
            // others.
            isForceX919EndFill80Return8Bytes = isForce;
        }

        /**
         * Builds a padded buffer and then replaces data; the type itself is not stored here.
         * Example: 5 data bytes with TYPE_X919 become 6 bytes with the 0x80 marker, and present
         * adds 2 zeros to make 8. With TYPE_X919_MP, 8 bytes stay 8 and 9 bytes become 16. With
         * TYPE_X919_00, 7 bytes plus 0x00 make 8 and need no more padding.
         */
        @Deprecated
        public void setDataByType(byte[] data, byte type) throws Exception {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            if (type == TYPE_X919_00) {
                byteArrayOutputStream.write(data);
                byteArrayOutputStream.write(0x00);

                present(byteArrayOutputStream);

            } else if (type == TYPE_X919) {
                byteArrayOutputStream.write(data);
                // Data that is already 8 bytes still gets the marker, so it grows to 9 bytes and
                // is padded to 16.
                byteArrayOutputStream.write(0x80);

                present(byteArrayOutputStream);
            } else if (type == TYPE_X919_MP) {

                byteArrayOutputStream.write(data);

                present(byteArrayOutputStream);
            } else {
                byteArrayOutputStream.write(data);
            }


            this.data = byteArrayOutputStream.toByteArray();
        }

        /**
         * Appends zeros until the length is a multiple of 8, and adds nothing when it already is.
         * Because tmp is a snapshot, the loop bound stays fixed while bytes are written: a length
         * of 6 gives 8 - 6 = 2 zeros.
         */
        private void present(ByteArrayOutputStream byteArrayOutputStream) {
            byte[] tmp = byteArrayOutputStream.toByteArray();
            if (tmp.length % 8 != 0) {
                for (int i = 0; i < (8 - tmp.length % 8); i++) {
                    byteArrayOutputStream.write(0x00);
                }
            }
        }

        /**
         * @param data 需计算Mac的原始数据
         * @param type Mac计算类型
         * @throws Exception IO读写异常
         */
        public void setDataAndType(byte[] data, byte type) throws Exception {
            // Stored first so that getCmd sends the chosen type whichever branch below handles the
            // data.
            this.type = type;

            // pinPadType is read only here, so setPinPadType must be called before this method. A
            // later change does not re-pad data that is already set.
            if (pinPadType) {
                setData(data);
            } else {
                setDataByType(data, this.type);
            }
        }

        public void setPinPadType(boolean type) {
            this.pinPadType = type;
        }


        /**
         * mode(1 b)+wKeyID(1 b)+type(1 b)+[random]+data(n b)
         *
         * @return 返回指令数据
         */
        @Override
        public byte[] getCmd() throws IOException {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(mode);
            byteArrayOutputStream.write(wKeyID);

            // 0x82 is TYPE_X919's value. When the static flag is false, the field itself is
            // rewritten to 0x02, so the change persists: getType returns 0x02 afterwards, and
            // setting the flag back to true does not restore 0x82.
            if (type == (byte) 0x82 && !isForceX919EndFill80Return8Bytes) {
                type = 0x02;
            }
            byteArrayOutputStream.write(type);

            // random must be non-null in MODE_DEFINE and MODE_DEFINE_SR, or write throws
            // NullPointerException.
            if (mode == MODE_DEFINE || mode == MODE_DEFINE_SR) {
                byteArrayOutputStream.write(random);
            }

            // data must already be set through setDataAndType or setData. Example: mode 0x01, key
            // 0x02, type 0x82, 8 random bytes and 16 data bytes give a 3 + 8 + 16 = 27-byte
            // command.
            byteArrayOutputStream.write(data);

            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * pin值获取接口建立
     */
    public class PinCmd extends PINPadUtil.GetPINCmd {
        /**
         * Shared by all PinCmd instances. getCmd logs only the command length through it.
         */
        private static Loger log = Loger.getLogger(PinCmd.class);

        /**
         * Encryption mode values run from 0 to 4, and getMode shifts the chosen one into bit 4 and
         * up of the mode byte. MODE_ISO_ENCRYPT_TWO also stops getCmd from writing the random
         * bytes.
         */
        public static byte MODE_ISO_ENCRYPT_ZERO = (byte) 0x00;
        public static byte MODE_ISO_ENCRYPT_ONE = (byte) 0x01;
        public static byte MODE_ISO_ENCRYPT_TWO = (byte) 0x02;
        public static byte MODE_ISO_ENCRYPT_THREE = (byte) 0x03;
        public static byte MODE_ISO_ENCRYPT_FOUR = (byte) 0x04;
        /**
         * Values for needCardCalc. A value of 1 sets bit 3 of the mode byte and makes getCmd
         * append the formatted card number.
         */
        public static byte MODE_NEED_CARD = (byte) 0x01;
        public static byte MODE_NO_NEED_CARD = (byte) 0x00;
        /**
         * Values for inputTimes, placed in bit 2 of the mode byte.
         */
        public static byte MODE_INPUT_TIMES_ONCE = (byte) 0x00;
        public static byte MODE_INPUT_TIMES_TWICE = (byte) 0x01;
        /**
         * Values for PINMode, placed in bit 0. PROCESSKEY also makes getCmd write random unless
         * the encryption mode is MODE_ISO_ENCRYPT_TWO.
         */
        public static byte MODE_SELECT_PIN_MODE_WKEY = (byte) 0x00;
        public static byte MODE_SELECT_PIN_MODE_PROCESSKEY = (byte) 0x01;


        /**
         * First byte of the PIN command, defaulting to key slot 0x00.
         */
        private byte wKeyId = 0x00;
        /**
         * Defaults to 0, the value of MODE_ISO_ENCRYPT_ZERO.
         */
        private byte encryMode;
        /**
         * Defaults to 0 (MODE_NO_NEED_CARD), so no card number is appended unless this is set.
         */
        private byte needCardCalc;
        /**
         * 0：后台输入1次pin；发卡输入两次校验是否一至1：后台输入两次PIN 后台输入两次校验是否一致 发卡只输入一次
         */
        private byte inputTimes;
        /**
         * Defaults to 0 (MODE_SELECT_PIN_MODE_WKEY), so random is not written by default.
         */
        private byte PINMode; // 密钥模式
        /**
         * min and max are sent as raw bytes, and nothing here checks that min does not exceed max.
         */
        private byte min = 0x06; // 最小输入6位
        private byte max = 0x06; // 最大输入6位
        private byte[] cardNo = null; // 卡号
        /**
         * Required, and written with no length check, whenever getCmd's random condition holds.
         */
        private byte[] random; // 随机数
        /**
         * Normally the 16-character string built by setCardNo. getCmd sends its bytes as they
         * stand.
         */
        private String pan; // 卡号
        private String amt; // 金额
        /**
         * Stored inverted in bit 1 of the mode byte: true gives 0 and false gives 1.
         */
        private boolean cancelable = true;//正常的输入密码模式
        /**
         * Not part of getCmd; callers read it through getTimeout.
         */
        private int timeout = 60 * 1000;//超时时间60秒

        public byte getwKeyId() {
            return wKeyId;
        }

        public byte getMin() {
            return min;
        }

        public byte getMax() {
            return max;
        }

        public String getPan() {
            return pan;
        }

        /**
         * A null pan leaves the current value untouched. Both branches produce four '0' characters
         * followed by twelve characters taken from the number, 16 characters in all.
         */
        public void setCardNo(String pan, byte encryptionMode) {

            if (pan != null) {
                if (1 == encryptionMode) {//银行卡

                    if (pan != null && !"".equals(pan)) {
                        // Only spaces are removed before the check, so a 13-character number
                        // passes. An empty string skips this check and then fails in substring
                        // below, because begin becomes -1.
                        if (pan.replaceAll(" ", "").trim().length() < 13) {
                            throw new IllegalArgumentException("银行卡号非法请检查，长度必须大于13");
                        }
                    }

                    String pan2 = pan.replaceAll(" ", "");//去掉空格
                    int begin = pan2.length() - 1;
                    // Takes the twelve characters before the final one. Example: for
                    // "1234567890123456", begin is 15, substring(3, 15) gives "456789012345", and
                    // pan becomes "0000456789012345".
                    this.pan = pan2.substring(begin - 12, begin);//截取去掉最后一位后的十二位
                    this.pan = "0000" + this.pan;
                } else {
                    pan = pan.replaceAll(" ", "");

                    // Pads short numbers with 'F' up to 16 characters. Longer numbers are not cut,
                    // and in either case only positions 3 to 14 are kept. Example: "12345678"
                    // becomes "12345678FFFFFFFF" and then "000045678FFFFFFF".
                    while (pan.length() < 16) {
                        pan += "F";
                    }

                    this.pan = pan.substring(3, 15);
                    this.pan = "0000" + this.pan;
                }
            }
        }

        /**
         * Stores pan as given, skipping the formatting done by setCardNo.
         */
        public void setPan(String pan) {
            this.pan = pan;
        }

        public String getAmt() {
            return amt;
        }

        public void setAmt(String amt) {
            this.amt = amt;
        }

        public void setRandom(byte[] random) {
            this.random = random;
        }

        public byte[] getRandom() {
            return this.random;
        }


        public void setwKeyId(byte wKeyId) {
            this.wKeyId = wKeyId;
        }

        /**
         * 得到模式值
         *
         * @return mode
         */
        private byte getMode() {
            // Fields are OR-ed without masking, so each single-bit field must hold 0 or 1 to stay
            // in its own bit. Example: encryMode 1, needCardCalc 1, inputTimes 0, cancelable true
            // and PINMode 0 give (1<<4)|(1<<3) = 0x18.
            byte mode = 0x00;
            mode = (byte) ((encryMode << 4) | (needCardCalc << 3)
                    | (inputTimes << 2) | ((cancelable ? 0 : 1) << 1) | PINMode);

            return mode;
        }

        /**
         * 设置加密模式
         *
         * @param mode 统一
         */
        public void setEncryMode(byte mode) {
            this.encryMode = mode;
        }


        /**
         * With MODE_NEED_CARD, pan must be set through setCardNo or setPan before getCmd, which
         * calls pan.getBytes().
         */
        public void setNeedCardCalc(byte mode) {
            this.needCardCalc = mode;
        }

        /**
         * 设置输入方式
         *
         * @param inputTimes 0x01 输入两次，0x00 输入一次
         */
        public void setInputTimes(byte inputTimes) {
            this.inputTimes = inputTimes;

        }

        /**
         * 设置是否可取消当前操作
         *
         * @param cancelable false：该流程不可取消
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        /**
         * 获取输入模式
         *
         * @return
         */
        public byte getInputTimes() {
            return this.inputTimes;
        }

        /**
         * 设置输入密码超时时间
         *
         * @param time 时间
         */
        public void setTimeout(int time) {
            this.timeout = time;
        }

        /**
         * 返回超时时间
         *
         * @return
         */
        public int getTimeout() {
            return timeout;
        }


        /**
         * Goes into bit 0 of the mode byte.
         */
        public void setPINEncryMode(byte pinMode) {
            this.PINMode = pinMode;
        }

        /**
         * 获取PIN模式
         *
         * @return
         */
        public byte getPINEncryMode() {
            return this.PINMode;
        }

        public void setMin(byte min) {
            this.min = min;
        }

        public void setMax(byte max) {
            this.max = max;
        }


        /**
         * wKeyID(1 b)+mode(1 b)+min(1 b)+max(1 b)+[random]+[pan(16 b)]
         */
        @Override
        public byte[] getCmd() throws IOException {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byteArrayOutputStream.write(wKeyId);
            byteArrayOutputStream.write(getMode());
            byteArrayOutputStream.write(min);
            byteArrayOutputStream.write(max);
            // Random is written only when the encryption mode is not MODE_ISO_ENCRYPT_TWO and
            // PINMode selects PROCESSKEY.
            if (encryMode != PinCmd.MODE_ISO_ENCRYPT_TWO
                    && PINMode == PinCmd.MODE_SELECT_PIN_MODE_PROCESSKEY) {
                byteArrayOutputStream.write(random);
            }

            if (needCardCalc == PinCmd.MODE_NEED_CARD) {
                // getBytes uses the platform default charset, which gives one byte per character
                // for the digit-and-F strings that setCardNo builds. Example: key 0x01, mode 0x18,
                // min 6, max 6, no random and a 16-character pan give a 4 + 16 = 20-byte command.
                byteArrayOutputStream.write(pan.getBytes());
            }

            // 指令含卡号与随机数，只记录长度
            log.debug("pin cmd length:" + byteArrayOutputStream.size());

            return byteArrayOutputStream.toByteArray();
        }

        /**
         * Unlike the length-only log in getCmd, this text includes the formatted card number and
         * the random bytes. It leaves out inputTimes, cancelable and timeout.
         */
        public String toString() {
            String encryRe = "";
            encryRe += "enctypt mode :" + this.encryMode + "\n"; // 加密模式
            encryRe += "pin mode :" + this.PINMode + "\n"; // 密钥加密模式
            encryRe += "need cardno:" + this.needCardCalc + "\n"; // 是否需要卡号
            encryRe += "cardno:" + this.pan + "\n"; // 卡号
            encryRe += "wkeyid:" + this.wKeyId + "\n"; // 密钥标号
            encryRe += "maxpin:" + this.max + "\n"; // 密码最大位数
            encryRe += "minpin:" + this.min + "\n"; // 密码最小位数
            encryRe += "random:" + HexUtil.bcd2str(this.random) + "\n"; // 随机数

            return encryRe;
        }

    }
}
