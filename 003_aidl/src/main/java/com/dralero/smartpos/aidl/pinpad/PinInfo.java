package com.dralero.smartpos.aidl.pinpad;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

public class PinInfo implements Parcelable {
    /** 工作密钥索引*/
    private byte wkIndex;
    /** pin加密类型*/
    private byte pinInputMode;
    /** 卡号*/
    private String cardno;

    private int cardNoDealType = 1;
    /** 金额*/
    private String amount;
    /** 输入密码最小长度*/
    private int minLenth;
    /** 输入密码最大长度*/
    private int maxLenth;
    /** 随机密钥*/
    private String random;
    /*** v6输入模式，注意此值和其他参数无关只代表算法的使用,由外设模块确定*/
    private byte wMode;
    /** pin加密算法*/
    private byte encryMode;
    /** 是否提供卡号PAN，该参数用于算法*/
    private byte needCardCalc;

    /** 输入的次数*/
    private byte inputTimes;
    /** 是否可以取消*/
    private boolean isCanclable;
    /** 是否启用操作音*/
    private boolean isBeep;
    /** 取消模式，用于设置个性化界面*/
    private byte cancleType;

    public boolean isShowInputBox() {
        return isShowInputBox;
    }

    public void setShowInputBox(boolean showInputBox) {
        isShowInputBox = showInputBox;
    }

    /** 是否绘制输入框*/
    private boolean isShowInputBox;

    public boolean isRandomKeybord() {
        return isRandomKeybord;
    }

    public void setRandomKeybord(boolean randomKeybord) {
        isRandomKeybord = randomKeybord;
    }

    /** 是否启用随机键盘*/

    private boolean isRandomKeybord;


    /** 是否使用8个*显示*/
    private boolean isV8Mask;

    /*** EXTRAS KEY*/
    private String extrasMessage;

    private HashMap<String, Object> map = new HashMap<String, Object>();

    public byte getCancleType() {
        return cancleType;
    }

    public void setCancleType(byte cancleType) {
        this.cancleType = cancleType;
    }

    public PinInfo(Parcel source) {
        wkIndex = source.readByte();
        pinInputMode = source.readByte();
        cardno = source.readString();
        amount = source.readString();
        minLenth = source.readInt();
        maxLenth = source.readInt();
        random = source.readString();
        encryMode=source.readByte();
        needCardCalc=source.readByte();
        inputTimes = source.readByte();
        isCanclable = (boolean) source.readValue(Boolean.class.getClassLoader());
        isBeep = (boolean) source.readValue(Boolean.class.getClassLoader());
        cancleType = source.readByte();
        wMode = source.readByte();
        cardNoDealType = source.readInt();

        int dataPosition = source.dataPosition();
        int dataSize = source.dataSize();
        int dataA = dataSize - dataPosition;
        boolean is64 = false;
        int defVal = 16;
        if (Build.VERSION.SDK_INT >= 21) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (abi.equals("")) {
                    is64 = true;
                    break;
                }
            }
        }

        if (is64) {
            defVal = 16 + 8;				//64位系统需要补齐8个字节
        }
        Log.d("","dataA:"+ dataA);
        if (dataA <= defVal) {
            /** pose不支持的情况下 */
            isShowInputBox = true;
            isRandomKeybord = false;
            isV8Mask = true;
        } else if (dataA <= defVal + 16) {
            /** pose支持到v6的情况下 */
            isShowInputBox = (boolean) source.readValue(Boolean.class.getClassLoader());
            isRandomKeybord = (boolean) source.readValue(Boolean.class.getClassLoader());
            isV8Mask = true;
        } else {
            /** pose支持到v8的情况下 */
            isShowInputBox = (boolean) source.readValue(Boolean.class.getClassLoader());
            isRandomKeybord = (boolean) source.readValue(Boolean.class.getClassLoader());
            isV8Mask = (boolean) source.readValue(Boolean.class.getClassLoader());
        }

        if (Utility.isMoreParam(source)) {
            map = source.readHashMap(HashMap.class.getClassLoader());
        }
    }

    public PinInfo() {
    }

    public PinInfo(byte wkIndex, byte pinInputMode, String cardno,
                   String amount, int minLenth, int maxLenth, String random, byte encryMode, byte needCardCalc, byte inputTimes) {
        super();
        this.wkIndex = wkIndex;
        this.pinInputMode = pinInputMode;
        this.cardno = cardno;
        this.amount = amount;
        this.minLenth = minLenth;
        this.maxLenth = maxLenth;
        this.random = random;
        this.random = random;
        this.encryMode=encryMode;
        this.needCardCalc=needCardCalc;
        this.inputTimes=inputTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


        dest.writeByte(wkIndex);
        dest.writeByte(pinInputMode);
        dest.writeString(cardno);
        dest.writeString(amount);
        dest.writeInt(minLenth);
        dest.writeInt(maxLenth);
        dest.writeString(random);
        dest.writeByte(encryMode);
        dest.writeByte(needCardCalc);
        dest.writeByte(inputTimes);
        dest.writeValue(isCanclable);
        dest.writeValue(isBeep);
        dest.writeByte(cancleType);
        dest.writeByte(wMode);
        dest.writeInt(cardNoDealType);

        int ver = -1;
        try
        {
            ver = CompactUtil.instance(null).chonsePinInfo();
        }
        catch (Exception e)
        {
            ver = 2;
        }
        Log.d("",ver + "");
        switch (ver)
        {
            case 1:
                dest.writeValue(isShowInputBox);
                dest.writeValue(isRandomKeybord);
                break;
            case 2:
                dest.writeValue(isShowInputBox);
                dest.writeValue(isRandomKeybord);
                dest.writeValue(isV8Mask);
                break;
            default:
                break;
        }

        /** 通信支持了3.1.0的情况下处理 */
        if (CompactUtil.instance(null).getVerionName().compareTo("3.1.0") >= 0)
        {
            dest.writeMap(map);
        }

    }

    public final static Parcelable.Creator<PinInfo> CREATOR = new Parcelable.Creator<PinInfo>() {


        @Override
        public PinInfo createFromParcel(Parcel source) {
            PinInfo pininfo = new PinInfo(source);
            return pininfo;

        }

        @Override
        public PinInfo[] newArray(int size) {
            return new PinInfo[size];
        }
    };

    public byte getWkIndex() {
        return wkIndex;
    }

    public void setWkIndex(byte wkIndex) {
        this.wkIndex = wkIndex;
    }

    /**
     * 获取pin加密类型
     *
     * @return
     */
    public byte getPinInputMode() {
        return pinInputMode;
    }

    /**
     * 设置pin加密类型
     *
     * @param pinInputMode
     */
    public void setPinInputMode(byte pinInputMode) {
        this.pinInputMode = pinInputMode;
    }

    public String getCardno() {

        if (TextUtils.isEmpty(cardno)) {
            return "0000000000000000";
        }

        if (1 == cardNoDealType) {
            if (cardno.replaceAll(" ", "").trim().length() < 13) {

                String head = "00000000";
                cardno = head.substring(0, 13 - cardno.length()) + cardno;
            }
            cardno = cardno.replaceAll(" ", "");
            int indexEnd = cardno.length() - 1;
            int indexStart = indexEnd - 12;
            String pan = cardno.substring(indexStart, indexEnd);
            pan = "0000" + pan;

            return pan;
        }else if (0 == cardNoDealType) {

            cardno = cardno.replaceAll(" ", "");
            if (cardno.length() < 16) {
                cardno = cardno + "";
            }
            String pan = cardno.substring(3, 15);
            pan = "0000" + pan;

            return pan;
        }else if (2 == cardNoDealType){

            return cardno;
        }else {
            return "0000000000000000";
        }
    }

    public void setCardno(String cardno) {

        this.cardno = cardno;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getMinLenth() {
        return minLenth;
    }

    public void setMinLenth(int minLenth) {
        this.minLenth = minLenth;
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }


    public int getCardNoDealType() {
        return cardNoDealType;
    }

    public byte getEncryMode() {
        return encryMode;
    }

    public void setEncryMode(byte encryMode) {
        this.encryMode = encryMode;
    }

    public byte getNeedCardCalc() {
        return needCardCalc;
    }

    public void setNeedCardCalc(byte needCardCalc) {
        this.needCardCalc = needCardCalc;
    }

    public byte getInputTimes() {
        return inputTimes;
    }

    public void setInputTimes(byte inputTimes) {
        this.inputTimes = inputTimes;
    }


    public void setCardNoDealType(int cardNoDealType) {
        this.cardNoDealType = cardNoDealType;
    }

    public boolean isCanclable() {
        return isCanclable;
    }

    public void setCanclable(boolean canclable) {
        isCanclable = canclable;
    }

    public boolean isBeep() {
        return isBeep;
    }

    public void isBeep(boolean beep) {
        isBeep = beep;
    }

    public byte getwMode() {
        return wMode;
    }

    public void setwMode(byte wMode) {
        this.wMode = wMode;
    }

    public boolean isV8Mask() {
        return isV8Mask;
    }

    public void setV8Mask(boolean v8Mask) {
        isV8Mask = v8Mask;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }

    /**
     * 获取额外的显示的字符，但是并不一定支持
     * @return
     */
    public String getExtrasMessage() {
        return (String)map.get("extrasMessage");
    }

    /**
     * 额外输入的字符
     * 使用之前，先判断底层版本号是否支持
     *
     * @param extrasMessage
     */
    public void setExtrasMessage(String extrasMessage) {
        map.put("extrasMessage",extrasMessage);
    }
}
