/*
 * Magnetic stripe card operations: timeout and prompt-tone setup, open, cancel and close, and
 * three swipeCard variants returning status codes. Track data is read either by command or as
 * fixed track sets, and the swipe speed can be queried.
 */
package com.dralero.mid.inf;

import com.dralero.mid.bean.MagCardCmd;
import com.dralero.mid.bean.TrackData;

/**
 * 磁条卡操作
 */
public interface MagCardDevInf {

    /**
     * 刷卡超时（毫秒）
     */
    void setTimeout(int timeout);

    int setPromptTone(int tone);

    void open() throws Exception;

    void cancel() throws Exception;

    void close() throws Exception;

    int swipeCard() throws Exception;

    /**
     * 0 读卡成功，1 失败，2 取消，3 二磁道出错，4 三磁道出错
     */
    int swipeCard2() throws Exception;

    int swipeCard3() throws Exception;

    TrackData getData(MagCardCmd param) throws Exception;

    /**
     * 二、三磁道数据
     */
    TrackData getData2() throws Exception;

    /**
     * 一、二、三磁道数据
     */
    TrackData getData3() throws Exception;

    int getSwipeCardSpeed() throws Exception;
}
