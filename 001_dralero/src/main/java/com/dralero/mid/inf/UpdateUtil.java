package com.dralero.mid.inf;

/**
 * 升级工具
 */
public interface UpdateUtil {
}
