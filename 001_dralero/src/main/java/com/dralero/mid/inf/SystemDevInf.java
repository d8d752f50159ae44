/*
 * Declares system-level calls: image update steps, version and serial reads, device status checks,
 * sleep, beeper, storage logs, ADB, HID and multi-touch switches, and release.
 */
package com.dralero.mid.inf;

/**
 * 系统描述相关的
 */

public interface SystemDevInf {
    void updateDev()throws Exception;

    byte[] readVersion()throws Exception;

    void verifyID(byte[] data)throws Exception;

    void eraseImg(byte[] data)throws Exception;

    void writeImg(byte[] data)throws Exception;

    void readImg(byte[] data)throws Exception;

    void updateComplete()throws Exception;

    /**
     * Takes one byte and returns one byte; the status codes are not defined here.
     */
    byte checkDevStatus(byte dev)throws Exception;

    byte[] getSystemVersion()throws Exception;

    void sleep()throws Exception;

    void beeper(byte times)throws Exception;

    void comTest()throws Exception;

    void writeStorageLog(byte[] data)throws Exception;

    void m3ProduceTest()throws Exception;

    void m3BoardTest()throws Exception;

    void openADB()throws Exception;

    void closeADB()throws Exception;

    void openHID()throws Exception;

    void closeHID()throws Exception;

    /**
     * These three string getters are the only methods in this interface without a throws clause.
     */
    String getmwcompile();

    String getmwprotocal();

    String getmwversion();

    byte[] getPsamNo()throws Exception;

    String readSerialNum()throws Exception;

    /**
     * Overloads readSerialNum with a device byte; readManuSerialNum has the same pair of forms.
     */
    String readSerialNum(byte dev)throws Exception;

    String readManuSerialNum(byte dev)throws Exception;

    String readManuSerialNum()throws Exception;

    byte[] readStorageLog(byte[] data)throws Exception;

    void openMultiTouch()throws Exception;

    void closeMultiTouch()throws Exception;

    void release()throws Exception;
}
