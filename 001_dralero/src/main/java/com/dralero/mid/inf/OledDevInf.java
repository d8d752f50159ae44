/*
 * Writes two text lines to the OLED screen, or clears it.
 */
package com.dralero.mid.inf;

/**
 * OLED屏显示
 */
public interface OledDevInf {

    int show(String line1, String line2) throws Exception;

    int clear() throws Exception;
}
