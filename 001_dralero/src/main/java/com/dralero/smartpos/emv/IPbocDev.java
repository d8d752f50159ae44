package com.dralero.smartpos.emv;

import java.util.Map;

/**
 * 描述:EMV标准接口.
 */
public interface IPbocDev {

    /**
     * 搜该种类卡.
     *
     * @param type 搜跟类卡的类型
     * @param time 搜索多少秒，-1：一直搜直到卡片接触;0:搜卡后立即返回
     */
    void searchCard(int type, int time);

    /**
     * .
     * 停止搜卡(非接、接触均有效)
     *
     * @return 返回停止结果
     */
    boolean stopSearchCard();

    /**
     * 正式执行交易函数.
     *
     * @param transType  交易类型
     * @param time       超时时间
     * @param transParam 传入的交易参数键值对
     * @param deviceType 搜卡类型
     * @param extMap     传入的扩展字段
     */
    void startProc(byte transType, int time, Map<String, String>
            transParam, String deviceType, final Map<String, String> extMap);

    /**
     * 内核处理的数据交互函数.
     *
     * @param priaccount 卡号
     * @param F55taglist 55域标签列表
     * @param money      金额
     * @param dataMap    数据回传Map
     * @param pinpadType 键盘类型
     * @param pinblock   联机PIN
     */
    void kernelProc(String priaccount, byte[] F55taglist, String money, final Map<String, String>
            dataMap, final int pinpadType, String pinblock);

    /**
     * 联机结果输入.
     *
     * @param isSuccess 联机是否成功
     * @param isKeyErr  公钥是否错误
     * @param packet    如果公钥没有错误，请发送公钥序号，否则需要提供下装错误的TLV串
     */
    void inputOnlineRespData(boolean isSuccess, boolean isKeyErr, String packet);

    /**
     * 复合应用输入第二次卡认证数据.
     *
     * @param adata      内存的数据
     * @param extMapList 交易的关键要素
     */
    void completeProc(byte[] adata, Map<String, String> extMapList);

    /**
     * 读取卡片tag标签的值
     * emv tag或multi tag格式
     *
     * @param pack 标签TLV串
     * @return 返回TLV串的值
     */
    String readKernelDataByEMVTags(byte[] pack);

    /**
     * 结束上次的emv执行.
     *
     * @param transType 交易类型
     * @param amount    交易金额
     */
    void rfPreProcess(byte transType, String amount);

    /**
     * 正式执行交易函数.
     *
     * @param transParam 交易参数集合
     * @param extMap     扩展字段参数集合
     */
    void rfStartProc(Map<String, String> transParam,
                     Map<String, String> extMap);

    /**
     * 返回发送包
     *
     * @param priaccount 卡号
     * @param F55taglist 55域标签列表
     * @param money      金额
     * @param dataMap    数据回传Map
     * @param pinpadType 键盘类型
     * @param pinblock   联机PIN
     */
    void rfkernelProc(String priaccount,
                      byte[] F55taglist, String money, Map<String, String> dataMap, int pinpadType,
                      String pinblock);

    /**
     * 第二次交互的输入.
     *
     * @param outPacket  内核发送的内容
     * @param extMapList 交易的关键要素
     */
    void rfCompleteProc(byte[] outPacket, Map<String, String> extMapList);

    /**
     * 闪付/银联电子现金交易
     * 电子现金圈存时卡余额有变化，
     * 在onSrvRequset()接口回调中返回onServerBalanceUpdate()交易响应.
     *
     * @param transType  交易类型
     * @param extParamas 扩展字段
     */
    void readCardOfflineBalance(byte transType, Map<String, String> extParamas);

    /**
     * 双电子现金.
     *
     * @param transType   交易类型
     * @param extParamMap 扩展字段
     */
    void readCardOfflineDoubleBalance(byte transType, Map<String, String> extParamMap);

    /**
     * 电子现金交易明细
     * 电子现金圈存时卡余额有变化，如需更新上层余额显示，
     * 在onSrvRequest()接口回调中返回onServerBalanceUpdate()交易响应.
     *
     * @param key 交易类型
     */
    void readCardLog(byte key);

    /**
     * 获取IC参数版本(内核版本)
     *
     * @param key 获取类型(1:POS机智原语言版本，2:EMV公共版本，3:PBOC软件版本，4:QPBOC软件版本)
     * @return 返回的IC版本(格式:vvv.rrr.rrrr)
     */
    String getIcParam(byte key);

    /**
     * 下载ca公钥
     *
     * @param key   参数指令
     * @param capkn 参数数据
     * @return 返回是否成功，成功返回true
     */
    boolean updateCAPKParams(byte key, String capkn);

    /**
     * 下载AID参数
     *
     * @param key   参数指令
     * @param aidn 参数数据
     * @return 返回是否成功，成功返回true
     */
    boolean updateAIDParams(byte key, String aidn);

    /**
     * 关闭读卡模块
     */
    boolean closeDev();

    /**
     * 获取读取的卡类型
     *
     * @return 卡类型 iccard smartcard zeroknowledge
     */
    String getCheckCardType();
}
