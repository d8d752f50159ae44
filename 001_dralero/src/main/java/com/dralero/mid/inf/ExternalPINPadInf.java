/*
 * Groups the byte-level operations of an external PIN pad: device control, master and working key
 * loading and update, PIN capture, MAC and data encryption, display, logs, clock, port speed and
 * restoration. Every method declares throws Exception, so callers must catch or rethrow Exception
 * around each call. Most inputs and outputs are raw bytes or byte arrays whose layout these
 * declarations do not fix. Several names are overloaded (downloadMkey, updateMKey, getMac,
 * display, encryptData, clearWKey), so the argument types alone pick the variant.
 */
package com.dralero.mid.inf;

import com.dralero.mid.bean.ExternalPINpadUtil;

/**
 * 外置密码键盘接口操作类
 */
public interface ExternalPINPadInf {
    void open() throws Exception;

    void close() throws Exception;

    void reset() throws Exception;

    void selectDirectory(byte selectDirMode) throws Exception;

    void setUID(byte[] uid) throws Exception;

    void setPSW(byte option, byte key) throws Exception;

    /**
     * Takes no input and returns a raw byte array whose length this declaration does not fix, so
     * callers should read the returned array's length rather than assume one.
     */
    byte[] getRandom() throws Exception;

    void downloadMkey(byte mkeyIndex, byte mkeyType, byte mkeyLen, byte[] mkeyData, byte[] checkValue, byte[] oldMkeyData) throws Exception;

    byte[] publishPINPad(byte[] mkeyIndex, byte[] keyLen, byte option, byte[] inField, byte[] frameLen) throws Exception;

    ExternalPINpadUtil.ExternalPINPadVersion getVersion() throws Exception;

    void disperseWkey(byte wkeyType, byte keyIndex, byte operateWKey, byte[] wkeyData, byte[] diffParam, byte[] wkeyCheckValue) throws Exception;

    byte[] selectPIK(byte PIKType, byte PIKIndex, byte[] diffParam1, byte[] diffParam2) throws Exception;

    byte[] getPinWithMethodOne(byte pikType, byte wkeyType, int minPinLen, int maxPinLen, byte[] diffParam, byte[] accountType, byte[] diffParam2) throws Exception;

    /**
     * Has exactly the same parameter list as getPinWithMethodOne, so only the method name chooses
     * between the two variants, and a swapped call still compiles.
     */
    byte[] getPinWithMethodTwo(byte pikType, byte wkeyType, int minPinLen, int maxPinLen, byte[] diffParam, byte[] accountType, byte[] diffParam2) throws Exception;

    void cancelGetPin() throws Exception;

    void display(byte option, byte[] st1byTimeoutOrMsg1, byte[] str2OrMsg2) throws Exception;

    byte[] getMac(byte option, byte PIKIndex, byte encMode, byte[] macPrimData, byte[] oldMac) throws Exception;

    void tranEncryptData(byte wkeyType, byte wkeyIndex, byte[] primData) throws Exception;

    /**
     * Overloaded with encryptData(byte, byte, byte[]) further down: a call with two bytes and one
     * array binds to that form, while two arrays bind here.
     */
    byte[] encryptData(byte wkeyType, byte wkeyIndex, byte[] primDataLen, byte[] primData) throws Exception;

    void clearWKey(byte wkeyType, byte wkeyIndex, byte[] wkeyIndex1ToN) throws Exception;

    byte[] readLog(byte readLength, byte startIndexH, byte startIndexL, byte indexLen, byte[] logReadMode) throws Exception;

    /**
     * Takes both a byte named mac and a byte array named MAC; the names differ only in case, so
     * pass these arguments by position with care.
     */
    byte[] setTime(byte year, byte month, byte day, byte hour, byte min, byte sec, byte openTimePrompt, byte mac, byte[] MAC) throws Exception;

    byte[] getTime() throws Exception;

    byte[] termMkeyParallelDownload(byte newMkeyIndex, byte[] newMkeyLen, byte[] proMkeyIndexMkeyDLen) throws Exception;

    byte[] restorePINPad(byte[] connectType, byte[] restoreMode) throws Exception;

    byte[] setBps(byte portIndex, byte bpsIndex, byte[] txtTimeOut) throws Exception;

    byte[] dirSecurityAuthenticate(byte version, byte[] randData, byte[] cardData) throws Exception;

    byte[] updateMKey(byte mkeyType, byte mkeyIndex, byte[] mkeyLen, byte[] mkeyData, byte[] checkValue) throws Exception;

    /**
     * The eleven-parameter overload of updateMKey; the five-parameter form above differs in arity,
     * so the argument count alone decides which one runs.
     */
    byte[] updateMKey(byte mkeyType1, byte mkeyIndex1, byte[] mkeyLen1, byte[] mkeyData1, byte checkValueLen1, byte[] checkValue1, byte[] proMKeyIndex1, byte proMKeyType1, byte[] safeGroup1IndexN, byte[] safeGroup1PubKeyLen, byte[] safeGroup1PubKeyData) throws Exception;

    byte[] factoryLogo() throws Exception;

    /***************************************** other *********************************************/

    void updateWKey(byte wkeyType, byte wkeyIndex, byte operateWKey, byte[] wkeyData, byte[] wkeyCheckValue) throws Exception;

    byte[] getPinModeOne(byte pikIndex, int minPinLen, int maxPinLen, byte[] accountType, byte[] keyDisperseRandData, int timeout) throws Exception;

    /**
     * Same parameter list as getPinModeOne, so the method name is the only thing that selects
     * between the two.
     */
    byte[] getPinModeTwo(byte pikIndex, int minPinLen, int maxPinLen, byte[] accountType, byte[] keyDisperseRandData, int timeout) throws Exception;

    /**
     * 获取PIN密文  GBES方式
     * @param wkeyIndex 密钥序号
     * @param minPinLen 最小密码长度
     * @param maxPinLen 最大密码长度
     * @param accountType 账号类型设置
     * @param keyDisperseRandData 随机数 参与离散
     * @param timeout 超时时间
     * @return
     */
    byte[] getPinModeOneWithDisperse(byte pikIndex, byte wkeyIndex, int minPinLen, int maxPinLen, byte[] accountType, byte[] disperseData, byte[] keyDisperseRandData,int timeout) throws Exception;

    /**
     * 获取PIN密文  ASC方式
     * @param wkeyIndex 密钥序号
     * @param minPinLen 最小密码长度
     * @param maxPinLen 最大密码长度
     * @param accountType 账号类型设置
     * @param keyDisperseRandData 随机数 参与离散
     * @param timeout 超时时间
     * @return
     */
    byte[] getPinModeTwoWithDisperse(byte pikIndex, byte wkeyIndex, int minPinLen, int maxPinLen, byte[] accountType, byte[] disperseData, byte[] keyDisperseRandData,int timeout) throws Exception;

    /**
     * 获取mac
     * @param algoType 算法类别  0: MAC  1: PBOC3.0
     * @param macPrimData
     * @param pikIndex
     * @param updateType
     * @param macData
     * @param disperse
     * @return
     */
    byte[] getMac(byte algoType,byte[] macPrimData, byte pikIndex, byte updateType, byte[] macData,boolean disperse) throws Exception;

    /**
     * EMV 结构
     * 密码键盘屏幕显示提示信息
     * @param waitTimeout : 超时时间 2个字节
     * @param mainDisplayInfo：主显示屏提示信息
     * @param waitTimeoutRepFlag： 0:不报告  1:按键中断报告  2:超时报告  3:按键或超时中断报告
     */
    void display(int waitTimeout, byte[] mainDisplayInfo, byte waitTimeoutRepFlag)throws Exception;

    /**
     * 传送明文密码密文计算命令
     * 功能描述：  必须支持ASC、CBC 数据加密方式
     * @param keyIndex
     * @param plainText
     * @return  加密后数据
     * @throws Exception
     */
    byte[] encryptData(byte pikIndex, byte keyIndex, byte[] plainText)throws Exception;

    /**
     * 数据加密命令
     * @param wkeyIndex
     * @param plainDataText
     * @return
     */
    byte[] encryptDataWithDisperse(byte algoType,byte wkeyIndex,byte[] plainDataText,byte[] disperseData)throws Exception;

    /**
     * Overloads clearWKey: two byte arguments bind here, while adding a byte array selects the
     * three-argument form.
     */
    void clearWKey(byte index,byte param) throws Exception;

    /************************* new *****************************/
    void downloadMkey(byte oldMKeyIndex, byte oldKeyType,  byte[] mkeyData) throws Exception;

    /**
     * downKEY and downTMK both take a company code array; downTMK adds a slot number array and a
     * mode byte.
     */
    void downKEY(byte[] companyCode) throws Exception;

    void downTMK(byte[] companyCode,byte[] slotNum,byte mode) throws Exception;

}
