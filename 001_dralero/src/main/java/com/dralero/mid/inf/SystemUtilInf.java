package com.dralero.mid.inf;

/**
 * 系统工具
 */
public interface SystemUtilInf {
}
