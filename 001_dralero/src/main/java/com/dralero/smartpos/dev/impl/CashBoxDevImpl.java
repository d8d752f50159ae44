/*
 * Pops the cash drawer through the cashier system obtained from DeviceFactory and returns the
 * outcome as JSON with a message and an A-prefixed result code. Each call fetches the cashier
 * system again, pops the box, and then releases it in the finally block, whether or not the pop
 * succeeded.
 */
package com.dralero.smartpos.dev.impl;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.CashierSysInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.dev.ICashBoxDev;

/**
 * 钱箱设备接口实现
 */
class CashBoxDevImpl extends BaseDevImpl implements ICashBoxDev {

    private final static Loger log = Loger.getLogger(CashBoxDevImpl.class);

    private CashierSysInf cashierSystem = null;

    /**
     * 弹出钱箱
     */
    @Override
    public synchronized String popCashBox() {
        JsResponse response = new JsResponse();
        try {
            cashierSystem = DeviceFactory.getCashierSystem();
            if (cashierSystem != null) {
                cashierSystem.popCashBox();
                response.setSuc(true, "钱箱设备弹出成功", "A000");
                log.debug("钱箱设备打开成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.debug("钱箱设备打开异常" + e);
            response.setSuc(false, "钱箱设备弹出失败", "A001");
        } finally {
            // Release runs on every path, including after a failed pop, so the cashier system is
            // handed back each time. Errors from release are only logged and never change the JSON
            // already built in the try or catch.
            try {
                cashierSystem.release();
                log.debug("钱箱设备释放成功");
            } catch (InterruptedException e) {
                e.printStackTrace();
                log.debug("钱箱设备释放失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response.toJson();
    }


}
