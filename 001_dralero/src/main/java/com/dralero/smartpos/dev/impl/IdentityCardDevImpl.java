/*
 * Reads second-generation ID cards by forwarding open, close and searchIdCard to the IdCardReader
 * returned by DeviceFactory at construction. Nothing is checked or cached here. The argument of
 * searchIdCard and any cancellation or other exceptions pass through unchanged.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.IdCardReader;
import com.dralero.smartpos.dev.IdentityCardDev;

/**
 * 二代证设备接口实现
 *
 */
class IdentityCardDevImpl implements IdentityCardDev {

    private IdCardReader idCardReader = null;

    public IdentityCardDevImpl() {
        idCardReader = DeviceFactory.getIdCardDev();
    }

    @Override
    public void open() throws Exception {
        idCardReader.open();
    }

    @Override
    public void close() throws Exception {
        idCardReader.close();
    }

    @Override
    public IdCardReader.IdCardInfo searchIdCard(int i) throws DraleroApiException.SocketReadCancelException, Exception {
        return idCardReader.searchIdCard(i);
    }
}
