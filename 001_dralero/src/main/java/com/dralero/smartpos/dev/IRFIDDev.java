package com.dralero.smartpos.dev;

/**
 * RFID设备
 */
public interface IRFIDDev {

    /**
     * 打开RFID设备
     *
     * @throws Exception
     */
    public void open() throws Exception;

    /**
     * 发送APDU指令，返回结果,结果包含sw
     *
     * @param apduData
     * @return
     * @throws Exception 00 (无错)、01(无卡)、02(非标准卡)、03(超时)、04(未初始化)、05(过热)、81(芯片丢失)、82(CPU复位)
     */
    public byte[] send(byte[] apduData) throws Exception;

    /**
     * 复位并返回复位应答(ATR)
     * 对于 CPM 卡或者 SLE4442和 SLE4428卡，返回数据以 RS 开头，以 SW(2字节)结束
     *
     * @return
     * @throws Exception
     */
    public byte[] reset() throws Exception;

    /**
     * 关闭RFID设备
     *
     * @throws Exception
     */
    public void close() throws Exception;

    /**
     * 禁止接触式IC卡待机
     * 复位、上电
     *
     * @return
     * @throws Exception
     */
    public byte[] halt() throws Exception;

    /**
     * 获取卡状态
     *
     * @return 30:无卡
     * 31:有卡无进入暂停
     * 32:有卡未操作
     * 33:有卡未操作处于暂停状态
     * 34:状态不确定
     * @throws Exception
     */
    public byte status() throws Exception;

    /**
     * LED控制
     *
     * @param ledId ICON ID号(参考固件ICON_ID)
     *              MIFARE_ONE_RED 0x10 //S50卡红灯亮
     *              MIFARE_ONE_GREEN 0x11 //S50卡绿灯亮
     *              FULL_RED 0x12 //整屏红色
     *              FULL_GREEN 0x13 //整屏绿色
     *              FULL_YELLOW 0x14 //整屏黄色
     *              FULL_BLUE 0x15 //整屏蓝色
     *              WARN_RED 0x16 //左下角红色感叹号
     *              OK_GREEN 0x17 //左下角绿色对号
     *              FULL_CLEAR 0x18 //清屏
     * @param ledOn 亮时间(*10ms)
     * @param leOff 灭时间(*10ms)
     * @throws Exception
     */
    public void setLed(byte ledId, short ledOn, short leOff) throws Exception;

    /**
     * 蜂鸣控制
     *
     * @param beeData 电平控制数组
     * @throws Exception
     */
    public void pwmbeep(byte[] beeData) throws Exception;

    /**
     * 读取卡类型
     *
     * @return 00- A卡; 01- B卡
     * @throws Exception
     */
    public int readCardType() throws Exception;

}
