/*
 * Contact IC card access that forwards each call unchanged to the ICCardDevInf obtained from
 * DeviceFactory when the object is built. It adds no state and no checks of its own. The order of
 * open, reset, send, status, halt and close, and any exceptions they throw, are therefore decided
 * entirely by that device object.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ICCardDevInf;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.IContactCardDev;

/**
 * 接触IC卡设备接口实现
 */
class ContactCardDevImpl extends BaseDevImpl implements IContactCardDev {

    private final static Loger log = Loger.getLogger(ContactCardDevImpl.class);

    private ICCardDevInf icCardDev = null;

    /**
     * Construction fails rather than leaving a null device. The factory's exception is logged and
     * rethrown, so SmartPayFactory.getContactCardDev passes it on to its own caller.
     */
    public ContactCardDevImpl() throws Exception {
        if (icCardDev == null) {
            try {
                icCardDev = DeviceFactory.getICCardDev();
            } catch (Exception e) {
                e.printStackTrace();
                log.debug("初始化IC卡设备失败");
                throw e;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dralero.smartpos.dev.IContactCardDev#open()
     */
    @Override
    public void open() throws Exception {

        icCardDev.open();
    }

    /* (non-Javadoc)
     * @see com.dralero.smartpos.dev.IContactCardDev#reset()
     */
    @Override
    public byte[] reset() throws Exception {

        return icCardDev.cardReset();
    }


    /* (non-Javadoc)
     * @see com.dralero.smartpos.dev.IContactCardDev#send(byte[])
     */
    @Override
    public byte[] send(byte[] bytes) throws Exception {

        return icCardDev.send(bytes);
    }


    /* (non-Javadoc)
     * @see com.dralero.smartpos.dev.IContactCardDev#close()
     */
    @Override
    public void close() throws Exception {

        icCardDev.close();
    }


    /* (non-Javadoc)
     * @see com.dralero.smartpos.dev.IContactCardDev#status()
     */
    @Override
    public byte status() throws Exception {


        return icCardDev.status();
    }


    /* (non-Javadoc)
     * @see com.dralero.smartpos.dev.IContactCardDev#setTimeout(int)
     */
    @Override
    public void setTimeout(int second) {
        // The value is passed through as given; no range check is made at this layer.
        icCardDev.setTimeout(second);

    }

    @Override
    public void halt() throws Exception {
        icCardDev.halt();
    }

}
