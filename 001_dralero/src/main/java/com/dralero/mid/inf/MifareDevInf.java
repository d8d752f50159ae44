/*
 * Mifare M1 contactless card operations on top of RFIDDevInf: key authentication for a block using
 * the card UID, block read and write, and the value-block operations make, add, reduce, recovery
 * and delivery, each returning bytes.
 */
package com.dralero.mid.inf;

/**
 * 非接M1卡操作
 */
public interface MifareDevInf extends RFIDDevInf {

    byte[] auth(int keyType, byte blockAddr, byte[] keyData, byte[] uid) throws Exception;

    byte[] readBlock(byte blockAddr) throws Exception;

    byte[] writeBlock(byte blockAddr, byte[] data) throws Exception;

    byte[] makeValueBlock(byte blockAddr, byte[] initValue) throws Exception;

    byte[] addValue(byte blockAddr, byte[] data) throws Exception;

    byte[] reduceValue(byte blockAddr, byte[] data) throws Exception;

    byte[] recovery(byte blockAddr) throws Exception;

    byte[] delivery(byte blockAddr) throws Exception;
}
