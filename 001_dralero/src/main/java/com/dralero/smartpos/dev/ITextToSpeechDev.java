package com.dralero.smartpos.dev;

/**
 * 语音提示设备模块
 */
public interface ITextToSpeechDev {

    /**
     * The two mode values accepted by speack; pass one of these as its mode argument.
     */
    int MODE_FLUSH = 0x00;
    int MODE_ADD = 0x01;

    /**
     * 直播报放
     *
     * @param content 播报内容
     * @param mode    播报方式
     * @throws Exception 连接异常
     */
    void speack(String content, int mode) throws Exception;

    /**
     * 停止播报
     *
     * @throws Exception 连接异常
     */
    void stopSpeack() throws Exception;
}
