/*
 * Serial port 7 access; the baud rate is given at open rather than set separately.
 */
package com.dralero.mid.inf;

/**
 * 串口7操作
 */
public interface SerialPort7Inf {

    void open(int baudrate) throws Exception;

    void close() throws Exception;

    void send(byte[] data) throws Exception;

    byte[] receive() throws Exception;

    void setTimeout(int timeout);
}
