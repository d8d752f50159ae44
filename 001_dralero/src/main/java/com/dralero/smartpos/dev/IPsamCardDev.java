package com.dralero.smartpos.dev;

/**
 * PSAM卡设备
 */
public interface IPsamCardDev {

    /**
     * Call open() before cardReset(), and cardReset() before send(); close() ends the session.
     */
    public void open() throws Exception;

    public byte[] cardReset() throws Exception;

    public byte[] send(byte[] data) throws Exception;

    public void close() throws Exception;

    /**
     * sAM/uim设置ETU（elementary time unit）
     *
     * @param baudrate_code 参考DrvSam可选120，60，240，480，960 ,1920,120[默认],如有需求可订制
     * @throws Exception
     */
    public void setETU(byte baudrate_code) throws Exception;

}
