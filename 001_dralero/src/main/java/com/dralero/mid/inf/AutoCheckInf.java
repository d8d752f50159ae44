package com.dralero.mid.inf;

/**
 * 设备自检
 */
public interface AutoCheckInf {
}
