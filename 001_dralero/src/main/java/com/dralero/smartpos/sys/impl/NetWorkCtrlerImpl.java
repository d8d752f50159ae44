/*
 * Wraps a single NetWorkViewController created from the given context and forwards every
 * INetWorkControl call to it. Queries return the controller's answer unchanged, while setters and
 * the connection calls then write a debug line through the shared class logger. SysImplFactory
 * builds a fresh instance on each getNetWorkCtrler call, so each caller gets its own controller.
 */
package com.dralero.smartpos.sys.impl;

import android.content.Context;
import android.os.RemoteException;

import com.dralero.frame.aidl.NetWorkViewController;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.sys.INetWorkControl;

/**
 * back implement of net work control interface.
 */
class NetWorkCtrlerImpl implements INetWorkControl {

    /**
     * One logger shared by every instance of this class.
     */
    private static Loger logger = Loger.getLogger(NetWorkCtrlerImpl.class);

    /**
     * Assigned once in the constructor and never replaced.
     */
    private NetWorkViewController viewController;

    public NetWorkCtrlerImpl(Context context) {
        this.viewController = new NetWorkViewController(context);
    }

    /**
     * The listener goes straight to the controller. The success line is logged only after that
     * call returns, so nothing is logged if it throws.
     */
    @Override
    public void initConnection(NetWorkViewController.OnServiceStateChangeListener l) {
        if (this.viewController != null) {
            this.viewController.initConnection(l);
            logger.debug("netWorkViewCtrl initConnection success...");
        }
    }

    /**
     * Paired with initConnection and, like it, declares no RemoteException.
     */
    @Override
    public void disConnect() {
        if (this.viewController != null) {
            this.viewController.disConnect();
            logger.debug("netWorkViewCtrl disConnection...");
        }
    }

    /**
     * The debug line follows the forwarded call, so a RemoteException thrown by the controller
     * skips it and leaves no log of the attempt.
     */
    @Override
    public void setNetworkViewEnable(boolean isEnable) throws RemoteException {
        this.viewController.setNetworkViewEnable(isEnable);
        logger.debug("netWorkViewCtrl setNetworkViewEnable " + isEnable);
    }

    @Override
    public boolean isNetWorkViewEnable() throws RemoteException {
        return this.viewController.isNetWorkViewEnable();
    }

    @Override
    public void setViewColor(int color) throws RemoteException {
        this.viewController.setViewColor(color);
        logger.debug("netWorkViewCtrl setViewColor " + color);
    }

    /**
     * NumberFormatException as well as RemoteException can reach the caller from here, since the
     * value is returned without any handling.
     */
    @Override
    public int getViewColor() throws NumberFormatException, RemoteException {
        return this.viewController.getViewColor();

    }

    /**
     * The same forward-then-log order holds for every setter below.
     */
    @Override
    public void setSignalViewEnable(boolean isEnable) throws RemoteException {
        this.viewController.setSignalViewEnable(isEnable);
        logger.debug("netWorkViewCtrl setSignalViewEnable " + isEnable);
    }

    @Override
    public boolean isSignalViewEnable() throws RemoteException {
        return this.viewController.isSignalViewEnable();
    }

    @Override
    public void setClockViewEnable(boolean isEnable) throws RemoteException {
        this.viewController.setClockViewEnable(isEnable);
        logger.debug("netWorkViewCtrl setClockViewEnable " + isEnable);
    }

    @Override
    public boolean isClockViewEnable() throws RemoteException {
        return this.viewController.isClockViewEnable();
    }

    @Override
    public void setDateEnable(boolean isEnable) throws RemoteException {
        this.viewController.setDateEnable(isEnable);
        logger.debug("netWorkViewCtrl setDateEnable " + isEnable);
    }

    @Override
    public boolean isDateEnable() throws RemoteException {
        return this.viewController.isDateEnable();
    }

    @Override
    public void setEthViewEnable(boolean isEnable) throws RemoteException {
        this.viewController.setEthViewEnable(isEnable);
        logger.debug("netWorkViewCtrl setEthViewEnable " + isEnable);
    }

    @Override
    public boolean isEthViewEnable() throws RemoteException {
        return this.viewController.isEthViewEnable();
    }

    /**
     * Logs the flag the same way as the view setters; for example, true gives 'netWorkViewCtrl
     * setWifiMobileCoexsit true'.
     */
    @Override
    public void setWifiMobileCoexsit(boolean isEnable) throws RemoteException {
        this.viewController.setWifiMobileCoexsit(isEnable);
        logger.debug("netWorkViewCtrl setWifiMobileCoexsit " + isEnable);
    }

    @Override
    public boolean canWifiMobileCoexsit() throws RemoteException {
        return this.viewController.canWifiMobileCoexsit();
    }

    @Override
    public void setWifiViewEnable(boolean isEnable) throws RemoteException {
        this.viewController.setWifiViewEnable(isEnable);
        logger.debug("netWorkViewCtrl setWifiViewEnable " + isEnable);
    }

    @Override
    public boolean isWifiViewEnable() throws RemoteException {
        return this.viewController.isWifiViewEnable();
    }

    /**
     * Both coordinates go into one log line; for example, x 10 and y 20 give 'netWorkViewCtrl
     * setLocation(10,20)'.
     */
    @Override
    public void setLocation(int x, int y) throws RemoteException {
        this.viewController.setLocation(x, y);
        logger.debug("netWorkViewCtrl setLocation(" + x + "," + y + ")");
    }

    /**
     * Reads back one axis of the position set by setLocation.
     */
    @Override
    public int getViewX() throws RemoteException {
        return this.viewController.getViewX();
    }

    @Override
    public int getViewY() throws RemoteException {
        return this.viewController.getViewY();
    }

    /**
     * The format string is passed on as given, with no check here, and logged as is.
     */
    @Override
    public void setDateFormat(String dateFormat) throws RemoteException {
        this.viewController.setDateFormat(dateFormat);
        logger.debug("netWorkViewCtrl setDateFormat " + dateFormat);
    }

    @Override
    public String getDateFormat() throws RemoteException {
        return this.viewController.getDateFormat();
    }

    @Override
    public void setTimeFormat(String timeFormat) throws RemoteException {
        this.viewController.setTimeFormat(timeFormat);
        logger.debug("netWorkViewCtrl setTimeFormat " + timeFormat);
    }

    @Override
    public String getTimeFormat() throws RemoteException {
        return this.viewController.getTimeFormat();
    }

    /**
     * Logged only once the controller's restore returns.
     */
    @Override
    public void restore() throws RemoteException {
        this.viewController.restore();
        logger.debug("netWorkViewCtrl restore");
    }

    /**
     * Unlike setViewColor, the log line here leaves out the color value.
     */
    @Override
    public void setDigitalClockColor(int color) throws RemoteException {
        this.viewController.setDigitalClockColor(color);
        logger.debug("netWorkViewCtrl setDigitalColockColor");
    }
}
