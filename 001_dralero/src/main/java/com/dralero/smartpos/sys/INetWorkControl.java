/*
 * Declares control of a network status view: connecting to and disconnecting from its service,
 * showing or hiding its signal, clock, date, Ethernet and Wi-Fi parts, setting colors, position
 * and date and time formats, and restoring it. Most members come in set and query pairs.
 */
package com.dralero.smartpos.sys;

import android.os.RemoteException;

import com.dralero.frame.aidl.NetWorkViewController;

/**
 * network module control interface
 */
public interface INetWorkControl {

    /**
     * Unlike the members after disConnect, these two declare no RemoteException.
     */
    public void initConnection(NetWorkViewController.OnServiceStateChangeListener stateListener);

    public void disConnect();

    public void setNetworkViewEnable(boolean isEnable) throws RemoteException;

    public boolean isNetWorkViewEnable() throws RemoteException;

    /**
     * The clock color has no getter here; only the view color is read back, through getViewColor.
     */
    public void setDigitalClockColor(int color) throws RemoteException;

    public void setViewColor(int color) throws RemoteException;

    /**
     * Also declares NumberFormatException besides RemoteException.
     */
    public int getViewColor() throws NumberFormatException, RemoteException;

    public void setSignalViewEnable(boolean isEnable) throws RemoteException;

    public boolean isSignalViewEnable() throws RemoteException;

    public void setClockViewEnable(boolean isEnable) throws RemoteException;

    public boolean isClockViewEnable() throws RemoteException;

    public void setDateEnable(boolean isEnable) throws RemoteException;

    public boolean isDateEnable() throws RemoteException;

    public void setEthViewEnable(boolean isEnable) throws RemoteException;

    public boolean isEthViewEnable() throws RemoteException;

    public void setWifiMobileCoexsit(boolean isEnable) throws RemoteException;

    public boolean canWifiMobileCoexsit() throws RemoteException;

    public void setWifiViewEnable(boolean isEnable) throws RemoteException;

    public boolean isWifiViewEnable() throws RemoteException;

    /**
     * The position set here is read back one axis at a time through getViewX and getViewY.
     */
    public void setLocation(int x, int y) throws RemoteException;

    public int getViewX() throws RemoteException;

    public int getViewY() throws RemoteException;

    public void setDateFormat(String dateFormat) throws RemoteException;

    public String getDateFormat() throws RemoteException;

    public void setTimeFormat(String timeFormat) throws RemoteException;

    public String getTimeFormat() throws RemoteException;

    public void restore() throws RemoteException;

}
