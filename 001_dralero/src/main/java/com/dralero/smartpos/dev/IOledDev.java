package com.dralero.smartpos.dev;

/**
 * LED 设置接口
 */
public interface IOledDev {

    /**
     * 清屏
     *
     * @return
     * @throws Exception
     */
    public int clear() throws Exception;

    /**
     * 显示文本
     *
     * @param style 显示样式
     * @param text  内容
     * @return
     * @throws Exception
     */
    public int show(String style, String text) throws Exception;

}
