package com.dralero.smartpos.dev;

/**
 * 客显设备
 */
public interface ICustomDisplayDev {

    /**
     * 打开客屏串口
     *
     * @return String
     */
    String open();

    /**
     * 关闭客屏串口
     *
     * @return String
     */
    String close();

    /**
     * 根据LEDCTROL设置显示模式
     *
     * @param commandCode
     * @return String
     */
    String ledctrl(String commandCode);

    /**
     * 展示数据
     *
     * @param data
     * @return String
     */
    String display(String data);

    /**
     * 清屏
     *
     * @return
     */
    String clear();
}
