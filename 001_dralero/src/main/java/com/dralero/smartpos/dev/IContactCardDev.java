package com.dralero.smartpos.dev;

/**
 * 接触式IC卡设备
 */
public interface IContactCardDev {

    /**
     * Call open() before reset(), and reset() before send(). reset() powers the card up and
     * close() powers it down.
     */
    public void open() throws Exception;

    /**
     * ic卡上电，并返回atr
     *
     * @return ATR
     * @throws Exception
     */
    public byte[] reset() throws Exception;

    /**
     * 发送apdu指令，并返回结果,结果包含sw
     *
     * @param apduData
     * @return APDU
     */
    public byte[] send(byte[] apduData) throws Exception;

    /**
     * 关闭接触式IC卡，下电
     */
    public void close() throws Exception;

    /**
     * 获取当前卡状态
     *
     * @return
     * @throws Exception 0x30 ：卡未插入，或已取出; 0x31 ： 卡已插入但未复位 0x32 ：卡已插入并且已复位
     */
    public byte status() throws Exception;

    /**
     * 设置timeouts
     *
     * @param milliseconds
     */
    public void setTimeout(int milliseconds);

    /**
     * 使卡进入暂停状态
     * 如果是同步卡，发送任意数据后卡将不会停止而继续发送数据；如果是异步卡，发送从复位后的PPS命令开始就可停止卡
     */
    public void halt() throws Exception;
}
