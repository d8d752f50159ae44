package com.dralero.smartpos.dev;

/**
 * RS232串口 设备接口
 */
public interface ISerialPortDev {
    /**
     * open
     */
    public String open();

    /**
     * close
     */
    public String close();

    /**
     * receive
     */
    public String receive();

    /**
     * send
     *
     * @param sendData
     */
    public String send(byte[] sendData);

    /**
     * 波特率设置
     *
     * @param baudrate 波特率
     */
    public String setBaudrate(int baudrate);

}
