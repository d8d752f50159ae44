/*
 * Serial port access in which baud rate and timeout have their own setters, unlike SerialPort7Inf,
 * which takes the baud rate in open.
 */
package com.dralero.mid.inf;

/**
 * 串口操作
 */
public interface SerialPortInf {

    void open() throws Exception;

    void close() throws Exception;

    void send(byte[] data) throws Exception;

    byte[] receive() throws Exception;

    void setTimeout(int timeout);

    void setBaudrate(int baudrate);
}
