/*
 * Exposes an external PIN pad by forwarding each call to one static native method of
 * SerialPort7Native and turning the native result into a return value or an exception. The native
 * calls report results in three ways: an int where -1 means failure; a byte array whose first byte
 * is a status (0 for success) followed by the payload that gets copied out; or a raw byte array
 * where a one-byte reply carries an error, cancel or timeout code. open() opens the serial port
 * with fixed settings, and close() closes it. downKEY and downTMK use SystemDevNative instead:
 * downTMK decrypts a key through the stored key and then feeds it to the three-argument
 * downloadMkey.
 */
package com.dralero.mid.imp.socketimp;

import android.util.Log;

import com.dralero.dev_manager.SerialPort7Native;
import com.dralero.dev_manager.SystemDevNative;
import com.dralero.mid.bean.ExternalPINpadUtil;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ExternalPINPadInf;

/**
 * 类描述:外置密码键盘设备,socket通信实现
 */
class ExternalPINPadDevSocketImp extends AbstractDev implements ExternalPINPadInf {

    private int socket_timeout = 600000;
    private SerialPort7Native sp7native = new SerialPort7Native();

    //pinpad 操作接口
    public ExternalPINPadDevSocketImp() throws Exception {
        // Only runs the AbstractDev setup. The serial port stays closed until open() is called.
        super();
    }

    @Override
    public void open() throws Exception {
        //byte type, int baudrate, byte checkbit, byte databit, byte stopbit
        int res = SerialPort7Native.open((byte) 0x1, 9600, (byte) 0x0, (byte) 0x0, (byte) 0x0);
        // -1 is the only value treated as failure, so any other return, including other negative
        // numbers, counts as a successful open.
        if (res == -1) {
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public void close() throws Exception {
        // The native return value is ignored, so close() never reports a failed close to the
        // caller.
        SerialPort7Native.close();
    }

    @Override
    public void reset() throws Exception {
        // Follows the int convention: only -1 raises ExternalPINPadException, and every other
        // value is silently accepted.
        int res = SerialPort7Native.pinPadReset();
        if (res == -1) {
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public void selectDirectory(byte dir) throws Exception {
        int res = SerialPort7Native.pinPadSelectDir(dir);
        if (res == -1) {
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public void setUID(byte[] uid) throws Exception {
        int res = SerialPort7Native.pinPadSetUID(uid);
        if (res == -1) {
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public void setPSW(byte uid, byte mode) throws Exception {
        // The native call takes the mode as a byte array, so the single mode byte is wrapped in a
        // one-element array.
        int res = SerialPort7Native.pinPadSetPSW(uid, new byte[]{mode});
        if (res == -1) {
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public byte[] getRandom() throws Exception {
       byte[] res = SerialPort7Native.pinPadGetRandomNum();
        // Status-byte convention: byte 0 is the device status and any non-zero value is a failure,
        // whatever the code.
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        // Strips the status byte. A 9-byte reply {0, r1..r8} yields the 8 bytes r1..r8.
        byte[] random = new byte[res.length-1];
        System.arraycopy(res, 1, random, 0, random.length);
        return random;
    }

    @Override
    public void downloadMkey(byte uid, byte mkeyNo, byte skeyNo, byte[] dataLen, byte[] mkey, byte[] auth) throws Exception {
        // The value logged under the label "mode" is mkeyNo.
        Log.w("downloadMkey","mode: "+mkeyNo);
        byte[] res = SerialPort7Native.pinPadDownloadMasterAuthKey(uid, mkeyNo, skeyNo, dataLen, mkey, auth);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public byte[] publishPINPad(byte[] dataNo, byte[] fileName, byte fileLen, byte[] file, byte[] auth) throws Exception {
        int res = SerialPort7Native.pinPadPublish(dataNo, fileName, fileLen, file, auth);
        if(res==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
        // On success the method always returns null, because the int-returning native call hands
        // back no data.
        return null;
    }

    @Override
    public ExternalPINpadUtil.ExternalPINPadVersion getVersion() throws Exception {
        ExternalPINpadUtil.ExternalPINPadVersion externalPINPadVersion = new ExternalPINpadUtil.ExternalPINPadVersion();
        byte[] res = SerialPort7Native.pinPadGetHWSWVersion();
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        // Drops the status byte. Everything below indexes the payload from offset 0.
        byte[] temp = new byte[res.length-1];
        System.arraycopy(res, 1, temp, 0, temp.length);

        byte[] hardware = externalPINPadVersion.getHardware();
        byte[] sn = externalPINPadVersion.getSn();
        byte[] id = externalPINPadVersion.getId();
        byte[] authCode = externalPINPadVersion.getAx();
        byte[] no = externalPINPadVersion.getNo();
        byte[] firm = externalPINPadVersion.getFirm();

        // Fixed payload layout: hardware 0-7, sn 8-23, id 24-31, auth code 32-39, no 40-41, firm
        // 42-49. The payload must therefore hold at least 50 bytes, and each bean array must be at
        // least as long as its slice, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(temp, 0, hardware, 0, 8);
        System.arraycopy(temp, 8, sn, 0, 16);
        System.arraycopy(temp, 24, id, 0, 8);
        System.arraycopy(temp, 32, authCode, 0, 8);
        System.arraycopy(temp, 40, no, 0, 2);
        System.arraycopy(temp, 42, firm, 0, 8);

        // Writing the filled arrays back through the setters makes the bean hold this data however
        // its getters return their arrays.
        externalPINPadVersion.setAx(authCode);
        externalPINPadVersion.setHardware(hardware);
        externalPINPadVersion.setFirm(firm);
        externalPINPadVersion.setId(id);
        externalPINPadVersion.setNo(no);
        externalPINPadVersion.setSn(sn);
        return externalPINPadVersion;

    }

    @Override
    public void disperseWkey(byte uid, byte skeyNo, byte wkeyNo, byte[] wkey, byte[] lable, byte[] auth) throws Exception {

        // The first 16 bytes of wkey are always taken as the key, so wkey shorter than 16 bytes
        // throws IndexOutOfBoundsException.
        byte[] realKey = new byte[16];
        byte[] disperse = new byte[4];
        System.arraycopy(wkey, 0, realKey, 0, realKey.length);
        // Only a reply of exactly 20 bytes carries a 4-byte disperse factor. For example, 20 bytes
        // gives key 0-15 and disperse 16-19, while 16 or 24 bytes give disperse null and use only
        // bytes 0-15.
        if(wkey.length==20){
            System.arraycopy(wkey, 16, disperse, 0, disperse.length);
        }else{
            disperse = null;
        }


        byte[] res = SerialPort7Native.pinPadDisperseWorkKey(uid, skeyNo, wkeyNo, realKey, disperse, lable, auth);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public byte[] selectPIK(byte uid, byte skeyNo, byte[] skeyLable, byte[] mode) throws Exception {
        // Any bytes after the status byte are returned as the result array, here named iv.
        byte[] res = SerialPort7Native.pinPadSelectPINKey(uid, skeyNo, skeyLable, mode);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }

        byte[] iv = new byte[res.length-1];
        System.arraycopy(res, 1, iv, 0, iv.length);
        return iv;
    }

    @Override
    public byte[] getPinWithMethodOne(byte uid, byte mode, int minLen, int maxLen, byte[] cardNo, byte[] text1, byte[] text2) throws Exception {
        // minLen and maxLen are narrowed to byte, so values above 127 wrap around (200 becomes
        // -56).
        byte[] res = SerialPort7Native.pinPadGetPIN1(uid, mode, (byte) minLen, (byte) maxLen, cardNo, text1, text2);
        // A null or empty native reply is returned to the caller as null rather than raised as an
        // error.
        if (res == null || res.length == 0) {
            System.out.println(res == null);
            return null;
        }
        System.err.println("res[0] == " + res[0]);
        // Status -2 also yields null, the same value the mode-based PIN methods below return for a
        // cancel.
        if (res[0] == -2) {
            return null;
        }
        // Any other non-zero status raises a plain ExternalPINPadException, and the device code is
        // lost.
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }

        byte[] pin = new byte[res.length-1];
        System.arraycopy(res, 1, pin, 0, pin.length);
        return pin;
    }

    @Override
    public byte[] getPinWithMethodTwo(byte uid, byte mode, int minLen, int maxLen, byte[] cardNo, byte[] text1, byte[] text2) throws Exception {

        // Same flow as getPinWithMethodOne, but the lengths go to pinPadGetPIN2.
        byte[] res = SerialPort7Native.pinPadGetPIN2(uid, mode, (byte) minLen, (byte) maxLen, cardNo, text1, text2);
        if (res == null || res.length == 0) {
            System.out.println(res == null);
            return null;
        }
        if (res[0] == -2) {
            return null;
        }
        // Unlike method one, a non-zero status other than -2 raises IndicationException carrying
        // 0x52 and the device status code, so the caller can read the code.
        if(res[0]!=0){
            throw new DraleroApiException.IndicationException(0x52,res[0]);
        }

        byte[] pin = new byte[res.length-1];
        System.arraycopy(res, 1, pin, 0, pin.length);
        return pin;
    }

    @Override
    public void cancelGetPin() throws Exception {
        // Int convention: only -1 counts as a failed cancel.
        int res = SerialPort7Native.pinPadCancelGetPIN();
        if(res==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }


    @Override
    public void display(byte atrr, byte[] disNo, byte[] discountCharacter) throws Exception {
        byte[] res = SerialPort7Native.pinPadDisplay(atrr, disNo, discountCharacter);
        // The reply is checked only for its status byte, and any payload is discarded.
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public byte[] getMac(byte uid, byte skeyNo, byte mode, byte[] auth, byte[] data) throws Exception {
        byte[] res = SerialPort7Native.pinPadCalculateMac(uid, skeyNo, mode, auth, data);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }

        // Returns the MAC bytes that follow the status byte.
        byte[] mac = new byte[res.length-1];
        System.arraycopy(res, 1, mac, 0, mac.length);
        return mac;
    }

    @Override
    public void tranEncryptData(byte uid, byte conf, byte[] data) throws Exception {
        // Nothing comes back but the int status, and only -1 is treated as an error.
        int res = SerialPort7Native.pinPadSendEncryptionData(uid, conf, data);
        if(res==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public byte[] encryptData(byte uid, byte conf, byte[] data, byte[] disperse) throws Exception {
        // Status-byte convention. The result array is the reply minus its first byte.
        byte[] res = SerialPort7Native.pinPadEncryptData(uid, conf, data, disperse);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }

        byte[] encrydata = new byte[res.length-1];
        System.arraycopy(res, 1, encrydata, 0, encrydata.length);
        return encrydata;
    }

    @Override
    public void clearWKey(byte uid, byte skeyNo, byte[] labe) throws Exception {
        // Int convention: only -1 fails.
        int res = SerialPort7Native.pinPadClearWorkKey(uid, skeyNo, labe);
        if(res==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public byte[] readLog(byte uid, byte type, byte mode, byte offset, byte[] data) throws Exception {
        // The offset travels as a one-element array, so only a single-byte offset can be
        // addressed.
        byte[] res = SerialPort7Native.pinPadAccessMemory(uid, type, mode, new byte[]{offset}, data);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }

        byte[] log = new byte[res.length-1];
        System.arraycopy(res, 1, log, 0, log.length);
        return log;
    }

    @Override
    public byte[] setTime(byte year1, byte year2, byte month, byte day, byte hour, byte minute, byte seconds, byte week, byte[] data) throws Exception {
        byte[] tim = SerialPort7Native.pinPadSetTime(year1, year2, month, day, hour, minute, seconds, week, data);
        // The reply carries a status byte. The bytes after it are returned as they stand.
        if(tim[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }

        byte[] time = new byte[tim.length-1];
        System.arraycopy(tim, 1, time, 0, time.length);
        return time;
    }

    @Override
    public byte[] getTime() throws Exception {
        // Returns the reply without its status byte, uninterpreted.
        byte[] res = SerialPort7Native.pinPadGetTime();
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }

        byte[] time = new byte[res.length-1];
        System.arraycopy(res, 1, time, 0, time.length);
        return time;
    }

    @Override
    public byte[] termMkeyParallelDownload(byte conf,byte[] mk,byte[] vertify) throws Exception {
        // Same split as disperseWkey: the first 16 bytes of mk are the key, and a 4-byte disperse
        // part is sent only when mk is exactly 20 bytes long, otherwise null.
        byte[] wkey = new byte[16];
        byte[] perse = new byte[4];
        System.arraycopy(mk, 0, wkey, 0, wkey.length);
        if(mk.length==20){
            System.arraycopy(mk, 16, perse, 0, perse.length);
        }else{
            perse = null;
        }

        byte[] res = SerialPort7Native.pinPadParallelDownloadMasterKey(conf, wkey,perse, vertify);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        byte[] r = new byte[res.length-1];
        System.arraycopy(res, 1, r, 0, r.length);
        return r;
    }

    @Override
    public byte[] restorePINPad(byte[] randomNumber, byte[] UID) throws Exception {
        // Status-byte convention. The remaining reply bytes are returned.
        byte[] res = SerialPort7Native.pinPadRestore(randomNumber, UID);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        byte[] r = new byte[res.length-1];
        System.arraycopy(res, 1, r, 0, r.length);
        return r;
    }

    @Override
    public byte[] setBps(byte uid, byte bps, byte[] psw) throws Exception {
        // Returns whatever payload follows a zero status byte.
        byte[] res = SerialPort7Native.pinPadSetBaudRate(uid, bps, psw);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        byte[] r = new byte[res.length-1];
        System.arraycopy(res, 1, r, 0, r.length);
        return r;
    }

    @Override
    public byte[] dirSecurityAuthenticate(byte uid, byte[] lable, byte[] auth) throws Exception {
        // lable must have at least 7 bytes; its first seven are passed as separate arguments, and
        // any further bytes are ignored. A shorter array throws ArrayIndexOutOfBoundsException.
        byte[] res = SerialPort7Native.pinPadAuthenticateDir(uid, lable[0],lable[1],lable[2],lable[3],lable[4],lable[5],lable[6],auth);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        byte[] auths = new byte[res.length-1];
        System.arraycopy(res, 1, auths, 0, auths.length);
        return auths;
    }

    @Override
    public byte[] updateMKey(byte uid, byte smode, byte[] skeylable, byte[] oldkey, byte[] newkey) throws Exception {
        // The five-argument overload maps to pinPadUpdateMasterKey1 and the eleven-argument
        // overload below to pinPadUpdateMasterKey2. Both strip the status byte.
        byte[] res = SerialPort7Native.pinPadUpdateMasterKey1(uid, smode, skeylable, oldkey, newkey);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        byte[] upd = new byte[res.length-1];
        System.arraycopy(res, 1, upd, 0, upd.length);
        return upd;
    }

    @Override
    public byte[] updateMKey(byte uid, byte mode, byte[] Skeylable, byte[] oldkey, byte cMode, byte[] cSkeylable, byte[] curKey, byte consume, byte[] randmoNum, byte[] par, byte[] newkey) throws Exception {
        byte[] res = SerialPort7Native.pinPadUpdateMasterKey2(uid, mode, Skeylable, oldkey, cMode, cSkeylable, curKey, consume, randmoNum, par, newkey);
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        byte[] upd = new byte[res.length-1];
        System.arraycopy(res, 1, upd, 0, upd.length);
        return upd;
    }

    @Override
    public byte[] factoryLogo() throws Exception {
        // The data comes from pinPadGetTypeVersion and is returned without its status byte.
        byte[] res = SerialPort7Native.pinPadGetTypeVersion();
        if(res[0]!=0){
            throw new DraleroApiException.ExternalPINPadException();
        }
        byte[] factory = new byte[res.length-1];
        System.arraycopy(res, 1, factory, 0, factory.length);
        return factory;
    }

    @Override
    public void updateWKey(byte uid, byte mode, byte auto, byte[] mkey, byte[] wkey) throws Exception {
        byte[] res = SerialPort7Native.updateWKey(uid,mode,auto,mkey,wkey);
        // Raw-reply convention: failure is only a reply of exactly one byte equal to -1. Any other
        // reply, including other one-byte codes, is accepted and discarded.
        if(res.length==1&&res[0]==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public byte[] getPinModeOne(byte atr, int minLen, int maxLen, byte[] disNo, byte[] pan, int timeOut) throws Exception {
        byte[] res = SerialPort7Native.getPinModeOne(atr, minLen, maxLen, disNo, pan, timeOut);
        // A one-byte reply is always a code: -3 raises SocketReadTimeoutException, -2 returns
        // null, and any other single byte, e.g. {-5}, raises IndicationException(0x52, -5).
        // Replies longer than one byte are returned whole with no status byte stripped, so a valid
        // result must exceed one byte.
        if(res.length==1&&res[0]==-3){//超时
            throw new DraleroApiException.SocketReadTimeoutException();
        }else if(res.length==1&&res[0]==-2){//取消

            return null;
        }
        if (res.length == 1) {
            throw new DraleroApiException.IndicationException(0x52, res[0]);
        }
        return res;
    }

    @Override
    public byte[] getPinModeTwo(byte atr, int minLen, int maxLen, byte[] disNo, byte[] pan, int timeOut) throws Exception {
        // Same code handling as getPinModeOne: -3 means timeout, -2 means null, any other single
        // byte is an IndicationException, and a longer reply is returned unchanged.
        byte[] res = SerialPort7Native.getPinModeTwo(atr, minLen, maxLen, disNo, pan, timeOut);
        if(res.length==1&&res[0]==-3){//超时
            throw new DraleroApiException.SocketReadTimeoutException();
        }else if(res.length==1&&res[0]==-2){//取消
            return null;
        }
        if (res.length == 1) {
            throw new DraleroApiException.IndicationException(0x52, res[0]);
        }
        return res;
    }

    @Override
    public byte[] getMac(byte skeyno, byte[] mac, byte wkeyNo, byte mode, byte[] auth, boolean isLabel) throws Exception {
        // The whole reply is returned as the MAC. Only the single-byte {-1} is treated as failure.
        byte[] res = SerialPort7Native.getMac(skeyno, mac, wkeyNo, mode, auth, isLabel);
        if(res.length==1&&res[0]==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
        return res;
    }

    @Override
    public void display(int atr, byte[] disNo, byte type) throws Exception {
        // Raw-reply convention. The reply content is unused beyond the {-1} failure check.
        byte[] res = SerialPort7Native.display(atr, disNo, type);
        if(res.length==1&&res[0]==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public byte[] encryptData(byte wkeyNo, byte mode, byte[] data) throws Exception {
        // Returns the native reply as is unless it is exactly {-1}.
        byte[] res = SerialPort7Native.encryptData(wkeyNo, mode, data);
        if(res.length==1&&res[0]==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
        return res;
    }

    @Override
    public void clearWKey(byte mode, byte wkeyNo) throws Exception {
        // Only a one-byte {-1} reply raises an error.
        byte[] res = SerialPort7Native.clearWKey(mode,wkeyNo);
        if(res.length==1&&res[0]==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
    }

    @Override
    public void downloadMkey(byte auth, byte mkeyNo, byte[] mkey) throws Exception {
        // Single-byte {-1} signals failure. downTMK calls this method three times in a row.
        byte[] res = SerialPort7Native.downloadMkey(auth, mkeyNo, mkey);
        if(res.length==1&&res[0]==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }

    }

    @Override
    public byte[] getPinModeOneWithDisperse(byte skeyno, byte wkeyno, int minLen, int maxLen, byte[] disNo, byte[] pan, byte[] disperse, int timeOut) throws Exception {
        // Same timeout, cancel and error mapping as getPinModeOne, with the disperse bytes passed
        // through to the native call.
        byte[] res = SerialPort7Native.getPinModeOneWithDisperse(skeyno, wkeyno, minLen, maxLen, disNo, pan, disperse, timeOut);
        if(res.length==1&&res[0]==-3){//超时
            throw new DraleroApiException.SocketReadTimeoutException();
        }else if(res.length==1&&res[0]==-2){//取消
            return null;
        }
        if (res.length == 1) {
            throw new DraleroApiException.IndicationException(0x52, res[0]);
        }
        return res;
    }

    @Override
    public byte[] getPinModeTwoWithDisperse(byte skeyno, byte wkeyno, int minLen, int maxLen, byte[] disNo, byte[] pan, byte[] disperse, int timeOut) throws Exception {
        // Mirrors getPinModeOneWithDisperse for the second PIN mode, with identical single-byte
        // code handling.
        byte[] res = SerialPort7Native.getPinModeTwoWithDisperse(skeyno, wkeyno, minLen, maxLen, disNo, pan, disperse, timeOut);
        if(res.length==1&&res[0]==-3){//超时
            throw new DraleroApiException.SocketReadTimeoutException();
        }else if(res.length==1&&res[0]==-2){//取消
            return null;
        }
        if (res.length == 1) {
            throw new DraleroApiException.IndicationException(0x52, res[0]);
        }
        return res;
    }

    @Override
    public byte[] encryptDataWithDisperse(byte wkeyno, byte mode, byte[] disperse, byte[] inData) throws Exception {
        // Raw-reply convention: the encrypted bytes are the whole reply, and only {-1} fails.
        byte[] res = SerialPort7Native.encryptDataWithDisper(wkeyno, mode, disperse, inData);
        if(res.length==1&&res[0]==-1){
            throw new DraleroApiException.ExternalPINPadException();
        }
        return res;
    }

    /**
     *  下载TMK
     *
     * @param tmk 16字节密钥
     * @throws Exception
     */
    @Override
    public void downKEY(byte[] tmk) throws Exception {
        // The key must be exactly 16 bytes. Any other length is rejected before the native store
        // is called.
        if(tmk.length!=16){
            throw new IllegalArgumentException("key length must be 16.");
        }
        // SystemDevNative.storeKEY signals success with 0. Any other value becomes
        // DevOperateException.
        int res = SystemDevNative.storeKEY(tmk, new byte[]{0x03,0x00});
        if(res!=0){
            throw new DraleroApiException.DevOperateException();
        }
    }


    /**
     * 下载外接加密主密钥
     * @param enTmk 加密TMK
     * @param checkvalue 校验值
     * @param workindx 主密钥索引
     * @throws Exception
     */
    @Override
    public void downTMK(byte[] enTmk,byte[] checkvalue, byte workindx) throws Exception {
        // enTmk is required and must be 16 bytes. checkvalue is optional, but if present it must
        // be exactly 4 bytes.
        if(enTmk==null||enTmk.length!=16){
            throw new IllegalArgumentException("invalid wk data...");
        }
        if(checkvalue!=null&&checkvalue.length!=4){
            throw new IllegalArgumentException("invalid checkvalue data...");
        }
        byte[] flag = new byte[]{0x03,0x00,0x10,0x00};
        // The encrypted key is decrypted through SystemDevNative with this fixed flag array. A
        // one-byte {-1} result means the decryption failed.
        byte[] wk = SystemDevNative.descrpyWKByStoreKey(enTmk, flag);
        if(wk.length==1&&wk[0]==-1){
            throw new DraleroApiException.DevOperateException();
        }
        // The plain key is followed by the optional check value. A 16-byte key with a check value
        // gives 20 bytes, and without one gives 16.
        byte[] mkey = new byte[wk.length+(checkvalue==null?0:4)];
        System.arraycopy(wk, 0, mkey, 0, wk.length);
        if(checkvalue!=null)
            System.arraycopy(checkvalue, 0, mkey, wk.length, 4);

        // The same buffer is downloaded three times, with workindx in downloadMkey's first (auth)
        // argument and key numbers 0, 1 and 2. The first failing download throws, so later numbers
        // are not written.
        downloadMkey(workindx, (byte) 0, mkey);
        downloadMkey(workindx, (byte) 1, mkey);
        downloadMkey(workindx, (byte) 2, mkey);
    }

}
