package com.dralero.frame.deviceserver;

import com.dralero.frame.aidl.INetWorkController;

/**
 * Stand-in for the device service's network view (key 1026, also the network-controller Service):
 * the state of the status overlay and its watermark. Defaults, which restore() brings back: all
 * views shown, white view and clock, location 0,0, "yyyy-MM-dd" and "HH:mm", wifi and mobile not
 * together, an opaque black watermark without content. The watermark is on while it has a logo or
 * a description.
 */
class NetWorkControllerService extends INetWorkController.Stub {
    private boolean networkViewEnable;
    private int viewColor;
    private int digitalClockColor;
    private boolean signalViewEnable;
    private boolean clockViewEnable;
    private boolean dateEnable;
    private boolean ethViewEnable;
    private boolean wifiMobileCoexsit;
    private boolean wifiViewEnable;
    private int locationX;
    private int locationY;
    private String dateFormat;
    private String timeFormat;
    private float waterMarkAlpha;
    private String waterMarkLogoContent;
    private String waterMarkDescriptionContent;
    private int waterMarkColor;

    NetWorkControllerService() {
        restore();
    }

    @Override
    public void restore() {
        networkViewEnable = true;
        viewColor = 0xFFFFFFFF;
        digitalClockColor = 0xFFFFFFFF;
        signalViewEnable = true;
        clockViewEnable = true;
        dateEnable = true;
        ethViewEnable = true;
        wifiMobileCoexsit = false;
        wifiViewEnable = true;
        locationX = 0;
        locationY = 0;
        dateFormat = "yyyy-MM-dd";
        timeFormat = "HH:mm";
        waterMarkAlpha = 1f;
        waterMarkLogoContent = "";
        waterMarkDescriptionContent = "";
        waterMarkColor = 0xFF000000;
    }

    @Override
    public void setNetworkViewEnable(boolean enable) {
        networkViewEnable = enable;
    }

    @Override
    public void setViewColor(int color) {
        viewColor = color;
    }

    @Override
    public void setDigitalClockColor(int color) {
        digitalClockColor = color;
    }

    @Override
    public void setSignalViewEnable(boolean enable) {
        signalViewEnable = enable;
    }

    @Override
    public void setClockViewEnable(boolean enable) {
        clockViewEnable = enable;
    }

    @Override
    public void setDateEnable(boolean enable) {
        dateEnable = enable;
    }

    @Override
    public void setEthViewEnable(boolean enable) {
        ethViewEnable = enable;
    }

    @Override
    public void setWifiMobileCoexsit(boolean enable) {
        wifiMobileCoexsit = enable;
    }

    @Override
    public void setWifiViewEnable(boolean enable) {
        wifiViewEnable = enable;
    }

    @Override
    public void setLocation(int x, int y) {
        locationX = x;
        locationY = y;
    }

    @Override
    public void setDateFormat(String format) {
        dateFormat = format;
    }

    @Override
    public void setTimeFormat(String format) {
        timeFormat = format;
    }

    @Override
    public boolean isNetworkViewEnable() {
        return networkViewEnable;
    }

    @Override
    public int getViewColor() {
        return viewColor;
    }

    @Override
    public int getDigitalClockColor() {
        return digitalClockColor;
    }

    @Override
    public boolean isSignalViewEnable() {
        return signalViewEnable;
    }

    @Override
    public boolean isClockViewEnbale() {
        return clockViewEnable;
    }

    @Override
    public boolean isDateEnabel() {
        return dateEnable;
    }

    @Override
    public boolean isEthViewEnable() {
        return ethViewEnable;
    }

    @Override
    public boolean canWifiMobileCoexsit() {
        return wifiMobileCoexsit;
    }

    @Override
    public boolean isWifiViewEnable() {
        return wifiViewEnable;
    }

    @Override
    public int getLocationX() {
        return locationX;
    }

    @Override
    public int getLocationY() {
        return locationY;
    }

    @Override
    public String getDateFormat() {
        return dateFormat;
    }

    @Override
    public String getTimeFormat() {
        return timeFormat;
    }

    @Override
    public void setWaterMarkAlpha(float alpha) {
        waterMarkAlpha = alpha;
    }

    @Override
    public void setWaterMarkLogoContent(String logo) {
        waterMarkLogoContent = logo;
    }

    @Override
    public void setWaterMarkDescriptionContent(String description) {
        waterMarkDescriptionContent = description;
    }

    @Override
    public void setWaterMarkColor(int color) {
        waterMarkColor = color;
    }

    @Override
    public float getWaterMarkAlpha() {
        return waterMarkAlpha;
    }

    @Override
    public String getWaterMarkLogoContent() {
        return waterMarkLogoContent;
    }

    @Override
    public String getWaterMarDescriptionContent() {
        return waterMarkDescriptionContent;
    }

    @Override
    public int getWaterMarkColor() {
        return waterMarkColor;
    }

    @Override
    public boolean isWaterMarkOn() {
        return (waterMarkLogoContent != null && waterMarkLogoContent.length() > 0)
                || (waterMarkDescriptionContent != null && waterMarkDescriptionContent.length() > 0);
    }
}
