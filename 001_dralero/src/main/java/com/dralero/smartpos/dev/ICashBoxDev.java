package com.dralero.smartpos.dev;

/**
 * 钱箱设备
 */
public interface ICashBoxDev {

    /**
     * 弹钱箱
     *
     * @return String
     */
    public String popCashBox() throws Exception;
}
