/*
 * Hardware key events: a blocking read of key values, and closeKeyEvent.
 */
package com.dralero.mid.inf;

/**
 * 硬件按键事件
 */
public interface KeyEventInf {

    /**
     * 阻塞直到有按键事件，返回键值
     */
    int readKeyEvent() throws Exception;

    void closeKeyEvent() throws Exception;
}
