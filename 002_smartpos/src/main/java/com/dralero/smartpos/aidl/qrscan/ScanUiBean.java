package com.dralero.smartpos.aidl.qrscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * @ClassName: ScanUiBean
 * @Description: 自定义界面配置参数封装类
*/
public class ScanUiBean implements Parcelable {
    public int getScanToTop() {
        return scanToTop;
    }

    public void setScanToTop(int scanToTop) {
        this.scanToTop = scanToTop;
    }

    public int getScanWidth() {
        return scanWidth;
    }

    public void setScanWidth(int scanWidth) {
        this.scanWidth = scanWidth;
    }

    public int getScanHeight() {
        return scanHeight;
    }

    public void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
    }

    public boolean isLightIcon() {
        return lightIcon;
    }

    public void setLightIcon(boolean lightIcon) {
        this.lightIcon = lightIcon;
    }

    public int getRunFrequence() {
        return runFrequence;
    }

    public void setRunFrequence(int runFrequence) {
        this.runFrequence = runFrequence;
    }

    public int getScanLineColor() {
        return scanLineColor;
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }

    public int getScanSquareColor() {
        return scanSquareColor;
    }

    public void setScanSquareColor(int scanSquareColor) {
        this.scanSquareColor = scanSquareColor;
    }

    public String getTextStringUp() {
        return textStringUp;
    }

    public void setTextStringUp(String textStringUp) {
        this.textStringUp = textStringUp;
    }

    public String getTextStringDown() {
        return textStringDown;
    }

    public void setTextStringDown(String textStringDown) {
        this.textStringDown = textStringDown;
    }

    public int getUpTextToTop() {
        return upTextToTop;
    }

    public void setUpTextToTop(int upTextToTop) {
        this.upTextToTop = upTextToTop;
    }

    public int getDownTextToScan() {
        return downTextToScan;
    }

    public void setDownTextToScan(int downTextToScan) {
        this.downTextToScan = downTextToScan;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean getTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    /**
     * This returns the live map rather than a copy, so whatever the caller puts into it is written
     * to the parcel.
     */
    public HashMap<String, Object> getExternalMap() {
        return externalMap;
    }

    /**
     * A null map is allowed, and it round-trips through the parcel as null.
     */
    public void setExternalMap(HashMap<String, Object> externalMap) {
        this.externalMap = externalMap;
    }
    /**
     * @Field: scanToTop
     * 扫描窗距离顶部距离
     */
    private int scanToTop;
    /**
     * @Field: scanWidth
     * 扫描窗宽
     */
    private int scanWidth;
    /**
     * @Field: scanHeight
     * 扫描窗高
     */
    private int scanHeight;
    /**
     * @Field: lightIcon
     * 闪光灯图标
     */
    private boolean lightIcon;
    /**
     * @Field: runFrequence
     * 扫描线移动频率
     */
    private int runFrequence;
    /**
     * @Field: scanLineColor
     * 扫描线颜色
     */
    private int scanLineColor;
    /**
     * @Field: scanSquareColor
     * 扫描框颜色
     */
    private int scanSquareColor;
    /**
     * @Field: textStringUp
     * 上文本控件显示内容
     */
    private String textStringUp;
    /**
     * @Field: textStringDown
     * 下文本控件显示内容
     */
    private String textStringDown;
    /**
     * @Field: upTextToTop
     * 上文本控件距离顶部距离
     */
    private int upTextToTop;
    /**
     * @Field: downTextToScan
     * 下文本控件距离扫描窗距离
     */
    private int downTextToScan;
    /**
     * @Field: textColor
     * 文本控件颜色
     */
    private int textColor;
    /**
     * @Field: textSize
     * 文本控件文字大小
     */
    private int textSize;
    /**
     * @Field: textBold
     * 是否字体加粗
     */
    private boolean textBold;
    /**
     * @Field: externalMap
     * 预留值，后续有可能在外存储类型数据。
     */
    private HashMap<String,Object> externalMap = new HashMap<String, Object>();

    /**
     * externalMap is not a constructor parameter, so it keeps its empty initial map.
     */
    public ScanUiBean(int scanToTop, int scanWidth, int scanHeight, boolean lightIcon, int runFrequence, int scanLineColor, int scanSquareColor,
                      String textStringUp, String textStringDown, int upTextToTop, int downTextToScan, int textColor, int textSize, boolean textBold) {
        this.scanToTop = scanToTop;
        this.scanWidth = scanWidth;
        this.scanHeight = scanHeight;
        this.lightIcon = lightIcon;
        this.runFrequence = runFrequence;
        this.scanLineColor = scanLineColor;
        this.scanSquareColor = scanSquareColor;
        this.textStringUp = textStringUp;
        this.textStringDown = textStringDown;
        this.upTextToTop = upTextToTop;
        this.downTextToScan = downTextToScan;
        this.textColor = textColor;
        this.textSize = textSize;
        this.textBold = textBold;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels are read by position, so the write order here must match the read order in
        // ScanUiBean(Parcel) exactly. Adding, removing or reordering a field on one side only
        // shifts every later field.
        dest.writeInt(scanToTop);
        dest.writeInt(scanWidth);
        dest.writeInt(scanHeight);
        // The boolean is written boxed with writeValue, so the reader must use readValue and cast
        // to Boolean rather than use readInt.
        dest.writeValue(lightIcon);
        dest.writeInt(runFrequence);
        dest.writeInt(scanLineColor);
        dest.writeInt(scanSquareColor);
        dest.writeString(textStringUp);
        dest.writeString(textStringDown);

        dest.writeInt(upTextToTop);
        dest.writeInt(downTextToScan);
        dest.writeInt(textColor);
        dest.writeInt(textSize);
        dest.writeValue(textBold);

        // Every value in externalMap must be a type Parcel.writeValue supports, otherwise writing
        // throws a RuntimeException.
        dest.writeMap(externalMap);
    }

    /**
     * This constructor reads the fields in the same order writeToParcel writes them.
     */
    public ScanUiBean(Parcel source){
        /*
        Reconstruct from the Parcel
         */
        scanToTop = source.readInt();
        scanWidth = source.readInt();
        scanHeight = source.readInt();
        lightIcon = (Boolean) source.readValue(Boolean.class.getClassLoader());
        runFrequence = source.readInt();
        scanLineColor = source.readInt();
        scanSquareColor = source.readInt();
        textStringUp = source.readString();
        textStringDown = source.readString();

        upTextToTop = source.readInt();
        downTextToScan = source.readInt();
        textColor = source.readInt();
        textSize = source.readInt();
        textBold = (Boolean) source.readValue(Boolean.class.getClassLoader());

        // readHashMap returns an untyped HashMap, so the value types are whatever was written, and
        // the map is null if a null map was written.
        externalMap = source.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild this class from a parcel.
     */
    public static final Parcelable.Creator<ScanUiBean> CREATOR = new Parcelable.Creator<ScanUiBean>(){

        @Override
        public ScanUiBean createFromParcel(Parcel source) {
            return new ScanUiBean(source);
        }

        @Override
        public ScanUiBean[] newArray(int size) {
            return new ScanUiBean[size];
        }

    };

}
