package com.dralero.smartpos.dev;

/**
 * 刷卡设备
 */
public interface IMagCardDev {

    /**
     * 刷卡
     *
     * @return
     */
    public abstract String swipeCard();

    /**
     * 设置刷卡超时
     *
     * @param timeOut
     * @return
     */
    public abstract String swipeCard(int timeOut);

    /**
     * 等待刷卡
     *
     * @return
     */
    public abstract String standbySwipeCard();

    /**
     * 取消刷卡
     *
     * @return
     */
    public abstract String cancelSwipeCard();

    /**
     * 带密码的刷卡
     *
     * @return
     */
    public String swipeCard2();

}
