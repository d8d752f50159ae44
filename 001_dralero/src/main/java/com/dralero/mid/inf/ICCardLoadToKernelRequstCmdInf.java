/*
 * Declares calls that feed user inputs and decisions, such as amount, encrypted PIN, account type
 * and selection results, into the kernel, plus configuration and release.
 */
package com.dralero.mid.inf;

public interface ICCardLoadToKernelRequstCmdInf {
    void amountByUser(byte[] amount)throws Exception;

    void pinByUser(byte[] encryptpin)throws Exception;

    void accTypeSelectByUser(byte[] acctType)throws Exception;

    void resultOfUserAuthentication(byte[] result)throws Exception;

    void resultOfAIDSelect(byte[] result)throws Exception;

    /**
     * Varargs, so it can be called with no bytes at all.
     */
    void resultOfIssuerVoiceReference(byte... result)throws Exception;

    void resultOfMessageExcute(byte result)throws Exception;

    void resultOfElectricCashTip(byte... result)throws Exception;

    void appConfigData(byte[] config)throws Exception;

    void release()throws Exception;
}
