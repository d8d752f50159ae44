/*
 * Turns the LCD light on with light and off with dark.
 */
package com.dralero.mid.inf;

/**
 * lcd控制接口
 */
public interface LcdManager {

    void light() throws Exception;

    void dark() throws Exception;
}
