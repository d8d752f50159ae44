/*
 * A Parcelable holder of the scan camera id and beep setting, written to and read from a Parcel as
 * two ints.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: CameraBean
 * @Description: 扫码摄像头配置参数封装类
 */
public class CameraBean implements Parcelable {

    /**
     * @Field: cameraId
     * 摄像头编号，0为后置，非0为前置
     */
    private int cameraId;
    /**
     * @Field: beep
     * 识别成功提示音，大于0时播放
     */
    private int beep;

    public CameraBean(int cameraId, int beep) {
        this.cameraId = cameraId;
        this.beep = beep;
    }

    public int getCameraId() {
        return cameraId;
    }

    public int getBeep() {
        return beep;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor, cameraId first and then beep;
        // swapping either side swaps the values read.
        dest.writeInt(cameraId);
        dest.writeInt(beep);
    }

    public CameraBean(Parcel source) {
        cameraId = source.readInt();
        beep = source.readInt();
    }

    /**
     * Required by the Parcelable contract; it rebuilds single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CameraBean> CREATOR = new Parcelable.Creator<CameraBean>() {

        @Override
        public CameraBean createFromParcel(Parcel source) {
            return new CameraBean(source);
        }

        @Override
        public CameraBean[] newArray(int size) {
            return new CameraBean[size];
        }

    };
}
