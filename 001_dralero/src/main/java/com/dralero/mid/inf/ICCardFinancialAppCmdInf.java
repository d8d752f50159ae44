package com.dralero.mid.inf;

/**
 * checkCard, online, print and ymodemPramasDownload report through an ICCardAppMsgReport while
 * they run. The other commands answer by return value or exception only.
 */
public interface ICCardFinancialAppCmdInf {
    //封装与IC卡有关的外部交互信息
    public interface ICCardAppMsgReport{
        /**
         * Gets a numeric type with raw bytes. No type values are declared here, so caller and
         * implementation must agree on them.
         */
        void handleMessage(int type, byte[] msg);
    }

    /**
     * 9.1.8 检测IC卡板与脚本板之间的通讯
     */
    void comTest() throws Exception;

    /**
     * 9.2.1 终端参数查询/设置
     * @param interfaceType
     * @param param
     * @return
     */
    byte[] paramsSettings(byte interfaceType, byte param) throws Exception;

    /**
     * 9.2.2 主板参数-时间查询（为了脚本板与主板时间一致）
     * @param param
     * @return
     */
    byte paramsGetting(byte param)throws Exception;

    /**
     * 9.3.1 读取底层壳存储空间使用情况（使用指令05）
     * @return
     * @throws Exception
     */
    byte[] readStorageInfo() throws Exception;

    /**
     * 9.3.2 删除IC卡paypass交易数据
     * @throws Exception
     */
    void clearTransData()throws Exception;

    /**
     * 9.4.1 卡片信息检测
     * @param factor
     * @param mode
     * @param hander
     * @throws Exception
     */
    void checkCard(byte factor, byte mode, ICCardAppMsgReport hander) throws Exception;

    /**
     * 9.5.1 取消寻卡
     * @throws Exception
     */
    void cancelCheckCard()throws Exception;

    /**
     * 9.5.2 采集批上送数据
     * @return
     * @throws Exception
     */
    byte[] collectBatchSent() throws Exception;

    /**
     * 9.5.3 清除批上送数据
     * @throws Exception
     */
    void clearBatchSent() throws Exception;

    /**
     * 联机数据打包
     * @param data
     * @return
     * @throws Exception
     */
    byte[] onlinePackage(byte[] data)throws Exception;

    /**
     * 9.5.4 联机处理
     * @param factor
     * @param remedy
     * @param data
     * @param hander
     * @throws Exception
     */
    void online(byte factor, byte remedy,  byte[] data, ICCardAppMsgReport hander) throws Exception;


    /**
     * 9.5.5 保存交易日志
     * @throws Exception
     */
    void saveTxnLog(byte[] data)throws Exception;

    /**
     * 9.5.6 更新主板的相关参数
     * @param data
     * @throws Exception
     */
    void updatePublicKey(byte[] data) throws Exception;

    /**
     * 9.6.1 微型打印机报文格式打包存储指令
     * @param data
     * @return
     */
    byte[] buildPrinterData(byte[] data) throws Exception;

    /**
     * 9.6.2 微型打印机打印存储的数据指令
     * @param data
     * @param hander
     * @throws Exception
     */
    void print(byte[] data, ICCardAppMsgReport hander) throws Exception;

    /**
     * 9.7.1 一键下载所有的参数
     * @param hander
     * @throws Exception
     */
    void ymodemPramasDownload(ICCardAppMsgReport hander) throws Exception;

    /**
     * 9.7.2 核心服务系统格式化
     */
    void formartCoreSystem() throws Exception;

    /**
     * 9.7.3 单条更新AID参数指令
     * @param sendflag
     * @param data
     * @throws Exception
     */
    void updateAIDParams(byte sendflag, byte[] data) throws Exception;

    /**
     * 9.7.4 单条更新CAPK参数指令
     * @param sendflag
     * @param data
     * @throws Exception
     */
    void updateCAPKParams(byte sendflag, byte[] data) throws Exception;

    /**
     * 界面取消寻卡后RF寻卡线程释放
     */
    void release()throws Exception;
}
