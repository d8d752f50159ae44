/*
 * Single entry point for device objects. Most getters construct a fresh implementation on each
 * call, so per-instance state, such as the customer display's opened flag, is not shared between
 * calls. The exceptions are the text-to-speech getter, which goes through
 * TextToSpeechDevImpl.getInstance, and the update utility, which comes straight from
 * DeviceFactory. Some getters map invalid input or construction failures to null, one throws
 * IllegalArgumentException, and others let constructor exceptions propagate to the caller.
 */
package com.dralero.smartpos.dev.impl;

import android.content.Context;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.UpdateUtil;
import com.dralero.smartpos.dev.ICashBoxDev;
import com.dralero.smartpos.dev.IContactCardDev;
import com.dralero.smartpos.dev.ICustomDisplayDev;
import com.dralero.smartpos.dev.IExternalCameraDev;
import com.dralero.smartpos.dev.IHsM1CardDev;
import com.dralero.smartpos.dev.IMagCardDev;
import com.dralero.smartpos.dev.IMifareDev;
import com.dralero.smartpos.dev.IModemDev;
import com.dralero.smartpos.dev.IOledDev;
import com.dralero.smartpos.dev.IPINPadNorKeyDev;
import com.dralero.smartpos.dev.IPinPadDev;
import com.dralero.smartpos.dev.IPrintDev;
import com.dralero.smartpos.dev.IPsamCardDev;
import com.dralero.smartpos.dev.IRFIDDev;
import com.dralero.smartpos.dev.IScreenDev;
import com.dralero.smartpos.dev.ISerialPortDev;
import com.dralero.smartpos.dev.ISoundDev;
import com.dralero.smartpos.dev.ITextToSpeechDev;
import com.dralero.smartpos.dev.IdentityCardDev;

/**
 * 设备工厂类
 *
 */
public class SmartPayFactory {

    /**
     * 获取强磁卡设备对象
     */
    public static IMagCardDev getMagCardDev() {

        // Any constructor failure is printed and turned into null, so callers must null-check the
        // result.
        try {
            return new MagCardDevImpl();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取钱箱对象
     */
    public static ICashBoxDev getCashBoxDev() {

        // Unlike the IC card and PSAM getters, this one declares no exception. The cash box object
        // talks to the device only when popCashBox is called.
        return new CashBoxDevImpl();
    }

    /**
     * 获取客显设备对象
     */
    public static ICustomDisplayDev getCustomDisplayDev() {

        return new CustomDisplayDevImpl();
    }

    /**
     * 获取打印设备对象
     */
    public static IPrintDev getPrinterDev() {

        return new PrinterDevImpl();
    }

    /**
     * 获取串口设备对象
     */
    public static ISerialPortDev getSerialPortDev() {

        return new SerialPortDevImpl();
    }

    /**
     * 获取PSAM卡对象
     *
     * @param cardType 卡槽号，只接受1、2、3，其他值返回null
     * @throws Exception
     */
    public static IPsamCardDev getPsamCardDev(byte cardType) throws Exception {

        // Only slots 1, 2 and 3 are accepted. For example, 0 or 4 returns null without creating
        // anything. Exceptions from the PSAM constructor still propagate to the caller.
        if (cardType != 1
                && cardType != 2
                && cardType != 3) {

            return null;
        }
        return new PsamCardDevImpl(cardType);
    }

    /**
     * 获取接触式IC卡设备对象
     *
     * @throws Exception
     */
    public static IContactCardDev getContactCardDev() throws Exception {

        return new ContactCardDevImpl();
    }

    /**
     * 获取拍照设备对象
     */
    public static IExternalCameraDev getExternalCameraDev() {

        // A new camera object is created here rather than the shared one from
        // ExternalCameralImpl.getInstance. Binding, photo taking and unbinding must therefore all
        // use the same returned object.
        return new ExternalCameralImpl();
    }

    /**
     * 获取密码键盘设备对象
     *
     * @param type int 密码键盘类型，0为内置，1为外接
     */
    public static IPinPadDev getPinPadDev(int type) {
        // 0 selects the internal pin pad and 1 the external one. Any other value throws
        // IllegalArgumentException instead of returning null.
        if (type == 0) {
            return new PinPadDevImpl();
        } else if (type == 1) {
            return new ExternalPinPadDev();
        } else {
            throw new IllegalArgumentException(
                    "传入的PinPad参数类型不合法，获取密码键盘设备实例失败");
        }

    }

    /**
     * 获取射频卡设备对象
     *
     * @throws Exception
     */
    public static IRFIDDev getRFIDDev() throws Exception {

        return new RfidDevImpl();
    }

    /**
     * 获取屏幕设备对象
     *
     * @throws Exception
     */
    public static IScreenDev getScreenDev(Context context) throws Exception {

        return new ScreenDevImpl(context);
    }

    /**
     * 获取声音设备对象
     */
    public static ISoundDev getSoundDev(Context context) {

        return new SoundDevImpl(context);
    }

    /**
     * 获取MiFare设备对象
     *
     * @throws Exception
     */
    public static IMifareDev getMifareDev() throws Exception {

        return new MifareDevImpl();
    }

    /**
     * 获取设备升级工具类
     */
    public static UpdateUtil getUpdateMid2Util() {
        // The update utility is delegated to DeviceFactory without any wrapping.
        return DeviceFactory.getUpdateMid2Util();
    }

    /**
     * 获取二代证读卡器
     */
    public static IdentityCardDev getIdentityCardDev() {
        return new IdentityCardDevImpl();
    }

    /**
     * oled设备对象获取
     *
     * @return IOledDev
     */
    public static IOledDev getOledDev() {
        return new OledDevAdapter();
    }

    /**
     * 语音设备对象获取
     *
     * @return ITextToSpeechDev
     */
    public static ITextToSpeechDev getTextToSpeechDev(Context context) {
        // The only getter that routes through getInstance. Which object comes back for repeated
        // calls is decided by TextToSpeechDevImpl.
        return TextToSpeechDevImpl.getInstance(context);
    }

    /**
     * 非接模式下pinpad
     */
    public static IPINPadNorKeyDev getPinPadNorKeyDev() {
        return new PinpadNorKeyDevImpl();
    }

    /**
     * 拨号设备
     */
    public static IModemDev getModemDev() {
        return new ModemDevImpl();
    }

    /**
     * （HS）M1卡设备获取
     *
     * @return IHsM1CardDev
     */
    public static IHsM1CardDev getHsM1CardDev() {
        // Like getMagCardDev, constructor failures, including a DeviceFactory error, are printed
        // and reported as null.
        try {
            return new HsM1CardDevImpl();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
