/*
 * Cashier-system operations: switching HID on and off, popping the cash box, and releasing the
 * device.
 */
package com.dralero.mid.inf;

/**
 * 收银系统接口（HID开关、钱箱）
 */
public interface CashierSysInf {

    void openHID() throws Exception;

    void closeHID() throws Exception;

    void release() throws Exception;

    /**
     * 弹出钱箱
     */
    void popCashBox() throws Exception;
}
