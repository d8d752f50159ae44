/*
 * Declares a modem contract: open and close, versions as a string map, a communication test, link
 * state, dialing, AT commands, data exchange, hang-up, storage reads and parameter setting.
 */
package com.dralero.mid.inf;

import com.dralero.mid.exception.DraleroApiException;

import java.util.Map;

/**
 * M2项目MODEM类
 */
public interface ModemInf {
    String V_HADWARE="v_hadware";
    String V_SOFTWARE="v_software";
    String V_BOOT="v_boot";

    void open()throws Exception;

    void close()throws Exception;

    Map<String,String> getVersion()throws Exception;

    byte[] testCommunication(byte[] bytes)throws Exception;

    int getConnectionMode()throws Exception;

    int getLinkState()throws Exception;


    int dial(String number)throws Exception;

    /**
     * AT 指令
     */
    String atcmd(String command)throws DraleroApiException.ATCommadException,Exception;

    /**
     * The four timeout setters declare no exception, and no unit is given for their values.
     */
    void setDialTimeout(int interval);
    void setAtTimeout(int interval);
    void setSendDataTimeout(int interval);
    void setrecvDataTimeout(int interval);

    /**
     * Catch ModemUnConnectException before Exception to handle it separately, because Java rejects
     * the reverse catch order.
     */
    byte[] sendAndReceiveData(byte[] data,String signRsp)throws DraleroApiException.ModemUnConnectException,Exception;

    void hangup()throws Exception;

    byte[] readStorage(byte[] data)throws Exception;

    byte[] setParam(byte[] data)throws Exception;

}
