/*
 * PSAM card access: open, reset, send commands, close, and set the card's ETU.
 */
package com.dralero.mid.inf;

/**
 * PSAM卡操作
 */
public interface PSAMDevinf {

    void open() throws Exception;

    byte[] cardReset() throws Exception;

    byte[] send(byte[] cmd) throws Exception;

    void close() throws Exception;

    void setETU(byte etu) throws Exception;
}
