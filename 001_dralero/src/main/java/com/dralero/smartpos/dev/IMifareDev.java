/*
 * Extends RFIDDevInf with block-level card operations. A block is authenticated with a key type,
 * block number, password and card number, and can then be read, written, or handled as a value
 * block (make, add, reduce, recovery, delivery). Each call returns the raw response bytes and may
 * throw. The key-type and modify-type codes are plain int constants.
 */
package com.dralero.smartpos.dev;

import com.dralero.mid.inf.RFIDDevInf;

public interface IMifareDev extends RFIDDevInf {


    /**
     * 用户密钥A
     */
    static final int TYPE_KEYA = 0x00;

    /**
     * 用户密钥B
     */
    static final int TYPE_KEYB = 0x01;
    static final int MODIFY_TYPE_WRITE = 0x00;
    static final int MODIFY_TYPE_MAKEVALUE = 0x01;
    static final int MODIFY_TYPE_ADDVALUE = 0x02;
    static final int MODIFY_TYPE_REDUCEVALUE = 0x03;


    public byte[] auth(int keyId, byte blockNumber, byte[] passwd, byte[] cardno) throws Exception;

    public byte[] readBlock(byte blockNumber) throws Exception;

    public byte[] writeBlock(byte blockNumber, byte[] data) throws Exception;

    public byte[] makeValueBlock(byte blockNumber, byte[] value) throws Exception;

    public byte[] addValue(byte blockNumber, byte[] value) throws Exception;

    public byte[] reduceValue(byte blockNumber, byte[] value) throws Exception;

    public byte[] recovery(byte blockNumber) throws Exception;

    public byte[] delivery(byte blockNumber) throws Exception;
}
