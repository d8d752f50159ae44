package com.dralero.mid.inf;

/**
 * 一卡通
 */
public interface OneCardSolutionInf {
}
