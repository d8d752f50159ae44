/*
 * Touch event delivery: setOnTouchListsner hands each event to the callback, and close ends the
 * delivery.
 */
package com.dralero.mid.inf;

import com.dralero.mid.util.ScreenOnTouchListsner;

/**
 * 屏幕触摸监听
 */
public interface ScreenTouchListener {

    /**
     * 阻塞调用线程，直到close
     */
    void setOnTouchListsner(ScreenOnTouchListsner listsner) throws Exception;

    void close() throws Exception;
}
