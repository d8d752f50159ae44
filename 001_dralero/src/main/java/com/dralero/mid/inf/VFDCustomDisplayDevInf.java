/*
 * Customer VFD display control: open, initialize, write raw display bytes, clear, drive the LEDs,
 * and close.
 */
package com.dralero.mid.inf;

/**
 * VFD客显操作
 */
public interface VFDCustomDisplayDevInf {

    void open() throws Exception;

    void close() throws Exception;

    void initial() throws Exception;

    void display(byte[] data) throws Exception;

    void clear() throws Exception;

    void ledctrl(byte[] data) throws Exception;
}
