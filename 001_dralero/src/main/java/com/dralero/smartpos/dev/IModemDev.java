package com.dralero.smartpos.dev;

import com.dralero.mid.exception.DraleroApiException;

import java.util.Map;

/**
 * 通讯设备
 */
public interface IModemDev {


    /**
     * These are the keys of the map that getVersion() returns. The hardware key's value is spelled
     * "v_hadware", so look it up through the constant, not a retyped string.
     */
    public final String V_HADWARE = "v_hadware";// 硬件版本
    public final String V_SOFTWARE = "v_software"; // 软件版本
    public final String V_BOOT = "v_boot"; // BOOT版本

    /**
     * 打开通讯设备
     *
     * @throws Exception
     */
    public void open() throws Exception;

    /**
     * 关闭通讯设备
     *
     * @throws Exception
     */
    public void close() throws Exception;

    /**
     * 获取modem模块版本号
     *
     * @return Map<String,String> 键值对对应(软件版本号，硬件版本号，Boot版本号)
     * @throws Exception
     */

    public Map<String, String> getVersion() throws Exception;

    /**
     * 通讯连接测试
     *
     * @param sendData 流程模拟测试结果数据回传,若是TCP/IP数据，请置null
     * @return 返回 FF7F 则表示成功，否则失败
     * @throws Exception
     */

    public byte[] testCommunication(byte[] sendData) throws Exception;

    /**
     * 获取连接模式，分为LQ模式跟LC模式
     *
     * @return 1为LQ模式,2为LC模式
     * @throws Exception
     */

    public int getConnectionMode() throws Exception;


    /**
     * 获取网络状态(当前modem连接状态)
     *
     * @return 2检测到拨号信号，3 网络连接完成 ,4 当前modem断开连接 ,5 当前modem已连接
     * @throws Exception
     */
    public int getLinkState() throws Exception;


    /**
     * 根据传来的电话号码开始拨号
     *
     * @param number 电话号码
     * @throws Exception
     */

    public int dial(String number) throws Exception;

    /**
     * 直接传AT指令给模块
     *
     * @param data at指令
     * @return 模块应答
     * @throws Exception
     */
    public String atcmd(String data) throws DraleroApiException.ATCommadException, Exception;

    /**
     * 设置拨号超时时间
     *
     * @param timeout
     */
    public void setDialTimeout(int timeout);


    /**
     * 设置AT命令超时时间
     *
     * @param timeout
     */
    public void setAtTimeout(int timeout);


    /**
     * Send-side timeout, kept separate from the dial and AT-command timeouts set above.
     */
    public void setSendDataTimeout(int timeout);


    /**
     * Receive-side counterpart of setSendDataTimeout. The name has a lower-case r, and
     * implementing classes must match it exactly.
     */
    public void setrecvDataTimeout(int timeout);

    /**
     * 与后台通讯,发送数据时，需要传手机拨打的号码，或是后台IP，端口
     *
     * @param data    数据
     * @param address 后台IP，端口
     * @return 应答数据
     * @throws Exception
     */
    public byte[] sendAndReceiveData(byte[] data, String address) throws DraleroApiException.ModemUnConnectException, Exception;

    /**
     * 挂起modem模块(modem 挂起后台通讯)
     *
     * @throws Exception
     */
    public void hangup() throws Exception;


    /**
     * 读取Modem模块存储数据
     *
     * @param hex FF7A数据流
     * @return 结果数据
     * @throws Exception
     */

    public byte[] readStorage(byte[] hex) throws Exception;


    /**
     * 设置Modem模块存储数据
     *
     * @param hex FF7B数据流
     * @return 结果数据
     * @throws Exception
     */

    public byte[] setParam(byte[] hex) throws Exception;

}
