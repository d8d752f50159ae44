/*
 * Contact IC card operations: a timeout setter, open and close, a reset returning the ATR, APDU
 * exchange, a presence status byte, and halt.
 */
package com.dralero.mid.inf;

/**
 * 接触式IC卡操作
 */
public interface ICCardDevInf {

    void setTimeout(int timeout);

    void open() throws Exception;

    /**
     * 复位，返回ATR
     */
    byte[] cardReset() throws Exception;

    /**
     * 发送APDU，返回响应
     */
    byte[] send(byte[] command) throws Exception;

    void close() throws Exception;

    /**
     * 卡片是否在位
     */
    byte status() throws Exception;

    void halt() throws Exception;
}
