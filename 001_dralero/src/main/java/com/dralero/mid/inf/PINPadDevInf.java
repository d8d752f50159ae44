/*
 * Declares an internal PIN pad contract: open, close, raw command send, PIN capture with cancel
 * and confirm, encryption, MAC, key downloads, RTC time, events, status checks and resets.
 * paramSetting, verifyPSW and getPin also take a KeyEventCallBack, and several calls take typed
 * PINPadUtil command objects instead of raw bytes.
 */
package com.dralero.mid.inf;

import com.dralero.mid.bean.PINPadUtil;
import com.dralero.mid.util.KeyEventCallBack;
import com.dralero.mid.util.ProduceTestCallBack;

/**
 * 密码键盘操作类
 */

public interface PINPadDevInf {


    void open()throws Exception;

    void close()throws Exception;

    byte[] sendCmd(byte[] data)throws Exception;

    void signed(PINPadUtil.PINSignCmd pinSignCmd)throws Exception;
    /**
     * 密码键盘参数设置
     * @param configNumber
     * @throws Exception
     */
    void paramSetting(byte configNumber,KeyEventCallBack callBack)throws Exception;

    /**
     * 取消外接密码键盘参数设置
     * @param configNumber
     * @throws Exception
     */
    void cancelParamSetting(byte configNumber)throws Exception;

    /**
     * 密码校验
     * @param pikIndex
     */
    void verifyPSW(byte pikIndex,KeyEventCallBack callBack)throws Exception;

    /**
     * 取消密码校验
     * @param pikIndex
     */
    void cancelVerifyPSW(byte pikIndex)throws Exception;

    /**
     * 取得密码
     */
    byte[] getPin(PINPadUtil.GetPINCmd getPINCmd,KeyEventCallBack callBack)throws Exception;

    void cancelGetPin()throws Exception;

    void confirmGetPin()throws Exception;

    byte[] encrypt(byte[] data)throws Exception;

    byte[] encryptAndDecryptAndStorage(PINPadUtil.EDSCmd cmd)throws Exception;

    byte[] encryptAndDecryptRSA(PINPadUtil.EDRSACmd cmd)throws Exception;

    byte[] getAuthCode(byte[] data)throws Exception;

    byte[] getMac(PINPadUtil.GetMacCmd cmd)throws Exception;

    byte[] encryptData(byte[] data)throws Exception;

    /**
     * Unlike encryptData, takes the key bytes as a separate argument.
     */
    byte[] encryptData8Byte(byte[] data,byte[] key)throws Exception;

    void exFlashStorageCmd(byte[] dataInfo)throws Exception;

    void sleep()throws Exception;


    PINPadUtil.GetPINPadVersion getPinpadVer() throws Exception;

    int produceTest(byte bootunit,ProduceTestCallBack callBack) throws Exception;

    byte[] getRandom() throws Exception;

    /**
     * getRTCTime and setRTCTime exchange the time as a long, and the unit is not stated here.
     */
    long getRTCTime() throws Exception;
    /**设置卡机时间*/
    void setRTCTime(long time) throws Exception;

    byte[] downloadKEK(byte[] keyInfo) throws Exception;

    byte[] downloadPIKMAKTDK(byte[] keyInfo)throws Exception;

    /**
     * The only method in this interface without a throws clause.
     */
    void setInputTimeOut(int timeOut);

    void downloadKEK_WK(byte[] keyInfo)throws Exception;

    void eventListener(PINPadUtil.PINPadEventListener pinPadEventListener)throws Exception;

    byte secureContactStatus()throws Exception;

    byte[] shortCircuitStatus()throws Exception;

    /**
     * Overloaded: one form takes a flag byte and the other takes none.
     */
    void resetA10M3(byte flag)throws Exception;
    void resetA10M3()throws Exception;
    void downKEY(byte[] params) throws Exception;

    /**
     * Takes key and check value arrays plus a one-byte key index, whereas downKEY takes a single
     * params array.
     */
    void downTMK(byte[] key, byte[] checkvalue, byte keyIndex) throws Exception;
}
