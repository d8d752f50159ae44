package com.dralero.smartpos.dev;

import com.dralero.mid.util.ScreenOnTouchListsner;

/**
 * 屏幕设备
 */
public interface IScreenDev {

    /**
     * 屏幕触摸点数,开启多点触摸
     */
    public String openMultiTouch();

    /**
     * 屏幕触摸点数,关闭多点触摸
     */
    public String closeMultiTouch();

    /**
     * 屏幕背光亮
     */
    public String light();

    /**
     * 屏幕背光暗
     */
    public String dark();

    /**
     * 关闭设备接收事件通知
     */
    public String closeScreeListener();

    /**
     * 设置屏幕触摸点击监听
     */
    public void setOnTouchListsner(ScreenOnTouchListsner screenOnTouchListsner);

}
