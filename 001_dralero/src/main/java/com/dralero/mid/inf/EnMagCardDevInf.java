package com.dralero.mid.inf;

/**
 * 加密磁条卡
 */
public interface EnMagCardDevInf {
}
