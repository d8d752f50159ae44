/*
 * Declares commands that drive the card kernel through contact and RF transaction stages, load
 * online responses, reset and release it, and read kernel data, card logs and offline balances.
 * Most take a raw byte array together with an ICCardKernelMsgReport, through which the
 * implementation can pass messages back during the call.
 */
package com.dralero.mid.inf;

public interface ICCardFinancialKernelCmdInf {
    public interface ICCardKernelMsgReport{//与内核进行消息交互的回调接口
        /**
         * Delivers an int message type with a byte payload; the meaning of the type values is not
         * defined in this interface.
         */
        void handleMessage(int type,byte[] msg);
    }
    //start 9.7.5	金融接触内核交易开始处理指令
    void standardDebitAndCreditStartProcInf(byte[] getOnlineResponseInfo_old, ICCardKernelMsgReport iccardReporter)throws Exception;

    //9.7.6	金融接触内核交易处理指令
    void standardDebitAndCreditKernelProcInf(byte[] getOnlineResponseInfo_old, ICCardKernelMsgReport iccardReporter)throws Exception;

    //重置内核
    void resetKernel(byte sendFlag) throws Exception;

    void inputOnlineRespDataInf(byte[] getOnlineResponseInfo_old, ICCardKernelMsgReport standardDebitAndCreditOtherResendInf)throws Exception;

    void standardDebitAndCreditCompleteProcInf(byte[] completeProcInfData, ICCardKernelMsgReport reporter)throws Exception;

    void rfKernelProcInf(byte[] rfTRANinitInfData, ICCardKernelMsgReport reporter)throws Exception;

    void rfCompleteProcInf(byte[] data, ICCardKernelMsgReport rfPaywaveCompleteProcReport)throws Exception;

    void rfStartProcInf(byte[] rfStartProcInfData, ICCardKernelMsgReport reporter)throws Exception;

    void rfPretreatmentProcess(byte[] rfPretreatmentProcessData, ICCardKernelMsgReport rfPaywaveProcResendReport)throws Exception;

    /**
     * Takes only a tag array and no reporter, so its data comes back solely as the return value.
     */
    byte[] readKernelData(byte[] tag)throws Exception;

    byte[] readCardLog(byte type, ICCardKernelMsgReport hander)throws Exception;

    byte[] readCardLoadLog(byte type, byte recordid, ICCardKernelMsgReport hander)throws Exception;

    byte[] readCardOfflineBalance(byte type, ICCardKernelMsgReport hander)throws Exception;

    byte[] readCardOfflineDoubleBalance(byte type, ICCardKernelMsgReport hander)throws Exception;

    void release()throws Exception;
}
