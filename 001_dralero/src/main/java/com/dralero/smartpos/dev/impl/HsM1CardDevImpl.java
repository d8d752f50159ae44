/*
 * M1 card access that forwards every call unchanged to the HsM1CardInf obtained from DeviceFactory
 * when the object is built. Opening, card search, sector reads and writes, card insert listening,
 * and card ejection or capture all go straight to that device object. No checks or state are
 * added, except that close drops the device reference.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.HsM1CardInf;
import com.dralero.smartpos.dev.IHsM1CardDev;

/**
 * M1卡相关处理
 */
class HsM1CardDevImpl implements IHsM1CardDev {
    private HsM1CardInf hsM1CardDev = null;

    /**
     * A factory failure propagates out of the constructor. SmartPayFactory.getHsM1CardDev catches
     * it and returns null instead.
     */
    public HsM1CardDevImpl() throws Exception {
        hsM1CardDev = DeviceFactory.getHsM1Card();
    }

    @Override
    public void open() throws DraleroApiException.DevOperateException {
        hsM1CardDev.open();
    }

    @Override
    public void close() throws DraleroApiException.DevOperateException {
        // The reference is cleared only after close() returns normally. From then on, every method
        // of this object throws NullPointerException, so a new instance must be obtained from the
        // factory.
        hsM1CardDev.close();
        hsM1CardDev = null;
    }

    @Override
    public void beep() throws DraleroApiException.DevOperateException {
        hsM1CardDev.beep();
    }

    @Override
    public void listernCardInsert(int waitTimeMS, HsM1CardInf.CardInsertListener cardInsertListener) {
        // The wait time is passed through in milliseconds. Insert events go directly from the
        // device to the listener, and this object takes no part in delivering them.
        hsM1CardDev.listernCardInsert(waitTimeMS, cardInsertListener);
    }

    @Override
    public void cancelListern() {
        hsM1CardDev.cancelListern();
    }

    @Override
    public boolean pushCard() throws DraleroApiException.DevOperateException {
        return hsM1CardDev.pushCard();
    }

    @Override
    public byte[] writeData(byte[] data, byte[] pwd, byte sector) throws DraleroApiException.DevOperateException, Exception {
        return hsM1CardDev.writeData(data, pwd, sector);
    }

    @Override
    public byte[] readData(int timeout, byte[] pwd, byte sector) throws DraleroApiException.SocketReadTimeoutException, DraleroApiException.DevOperateException, Exception {
        return hsM1CardDev.readData(timeout, pwd, sector);
    }

    @Override
    public boolean popCardToCabin() throws DraleroApiException.DevOperateException {
        return hsM1CardDev.popCardToCabin();
    }

    @Override
    public boolean popCard() throws DraleroApiException.DevOperateException {
        return hsM1CardDev.popCard();
    }

    @Override
    public boolean forcePopCard() throws DraleroApiException.DevOperateException {
        return hsM1CardDev.forcePopCard();
    }

    @Override
    public int getCardContainerState() throws DraleroApiException.DevOperateException {
        return hsM1CardDev.getCardContainerState();
    }

    @Override
    public int searchCard(int timeOutMS) throws DraleroApiException.DevOperateException {
        return hsM1CardDev.searchCard(timeOutMS);
    }

    @Override
    public int writeUsb(byte[] data) {
        return hsM1CardDev.writeUsb(data);
    }

    @Override
    public byte[] readUsb(int timeOutMS) {
        return hsM1CardDev.readUsb(timeOutMS);
    }
}
