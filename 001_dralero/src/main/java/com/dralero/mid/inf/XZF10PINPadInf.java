package com.dralero.mid.inf;

import com.dralero.mid.util.XZF10KeyEventCallBack;

/**
 * Per the docs below, a timeOut of 0 means no receive timeout, and wkeyId runs 0 to 9. Key events
 * run 1024 to 1029, and 1029 covers both leaving PIN entry and timing out, so the code alone
 * cannot tell them apart. The ASC form takes fixed lengths: card number 12, amount 13.
 */
public interface XZF10PINPadInf {
    void open() throws Exception;

    void close() throws Exception;

    /**
     * 发送密钥更新
     * @param wkeyType 密钥类型
     * @param keyId 密钥序号
     * @param keyMode 密钥用途
     * @param keyValue 密钥数据
     * @throws Exception
     */
    void updateWKey(int wkeyType, int keyId, byte keyMode, byte[] keyValue)throws Exception;

    /**
     * 取消等待输入密码
     */
    void cancelGetPin()throws Exception;

    /**
     * 获取PIN密文--GBES方式
     * @param wkeyId 密钥序号（0~9）
     * @param minLen PIN密码长度（最小）
     * @param maxLen PIN密码长度（最大）
     * @param cardNO 银行卡卡号
     * @param amount 交易金额
     * @param timeOut 接收超时 (单位ms， 传0：接收无超时)
     * @param keyCallback 密码键盘回调 返回event分别为1024：进入函数  1025：按键 ‘0’~‘9’  1026：确定键
     * 1027：取消键   1028: 回退键 1029：退出PIN输入模式或密码超时
     * @return 密码密文
     * @throws Exception
     */
    byte[] getPinModeOne(byte keyType,byte wkeyId,int minLen,int maxLen,byte[] cardNO,byte[] amount,int timeOut,
                         XZF10KeyEventCallBack keyCallback)throws Exception;

    /**
     * 获取PIN密文--ASC方式
     * @param wkeyId 密钥序号（0~9）
     * @param minLen PIN密码长度（最小）
     * @param maxLen PIN密码长度（最大）
     * @param cardNO 银行卡卡号（数据长度固定12位）
     * @param amount 交易金额（数据长度固定13位）
     * @param timeOut 接收超时 (单位ms， 传0：接收无超时)
     * @param keyCallback 密码键盘回调 返回event分别为1024：进入函数  1025：按键 ‘0’~‘9’  1026：确定键
     * 1027：取消键   1028: 回退键 1029：退出PIN输入模式或密码超时
     * @return 密码密文
     * @throws Exception
     */
    byte[] getPinModeTwo(byte keyType,byte wkeyId,int minLen,int maxLen,byte[] cardNO,byte[] amount,int timeOut,
                         XZF10KeyEventCallBack keyCallback)throws Exception;

    /**
     * 计算MAC
     * @param algoType 密钥序号
     * @param pikId 工作密钥序号
     * @param macLen 需要生成MAC数据的长度
     * @param macInitkey mac算法初始向量
     * @param plaintext 明文数据
     * @param method mac算法类型
     * @return mac
     * @throws Exception
     */
    byte[] getMac(byte algoType,byte pikId,int macLen,byte[] macInitkey,byte[] plaintext,byte method)throws Exception;

    /**
     * 传送明文密码密文计算命令
     * @param keyType 加密算法设置
     * @param keyId 密钥序号
     * @param encryPattern 加密模式
     * @param dataLen 加密数据长度
     * @param dataInfo 加密数据
     * @param initKey 初始向量
     * @return 加密结果
     * @throws Exception
     */
    byte[] encryptData(byte keyType,byte keyId,byte encryPattern,int dataLen,byte[] dataInfo,
                       byte[] initKey)throws Exception;

    /**
     * 新密钥下载命令
     * @param keyType 密钥类型
     * @param keyIndex 密钥索引
     * @param keyUse 密钥用途
     * @param mkInfo 密钥数据
     * @throws Exception
     */
    void downloadMkey(int keyType,byte keyIndex,byte keyUse,byte[] mkInfo)throws Exception;

    /**
     * 获取8位长随机数
     * @return  返回8位长随机数
     * @throws Exception
     */
    byte[] getRandom()throws Exception;

    /**
     * 获取密钥版本号
     * @return  返回8字节密钥版本号,如果是介质版本信息短,那么在后面缺少的部分会添加00
     */
    String getX10Version()throws Exception;


    /**
     * The status byte values are not defined in this interface.
     */
    void setKeyBoardStatus(byte status)throws Exception;

}
