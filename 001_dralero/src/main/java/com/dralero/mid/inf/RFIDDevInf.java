/*
 * Declares RFID reader calls: open, raw send, reset, halt, status, close, PWM beep, card type read
 * and LED control.
 */
package com.dralero.mid.inf;

/**
 * RFID操作
 */

public interface RFIDDevInf {

    void open()throws Exception;

    byte[] send(byte[] data)throws Exception;

    byte[] reset()throws Exception;

    void close()throws Exception;

    byte[] halt()throws Exception;

    byte status()throws Exception;

    void pwmbeep(byte[] data)throws Exception;

    int readCardType()throws Exception;

    void setLed(byte index,short time,short frequency)throws Exception;//led灯光闪烁

    /**
     * Takes int arguments plus a type, whereas setLed takes a byte and shorts.
     */
    void setLedNew(int index,int time,int frequency,int type)throws Exception;//led灯光闪烁,去区分闪烁的颜色

}
