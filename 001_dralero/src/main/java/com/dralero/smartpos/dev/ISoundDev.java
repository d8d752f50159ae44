package com.dralero.smartpos.dev;

/**
 * 声音设备接口
 *
 */
public interface ISoundDev {

    /**
     * 添加音频
     *
     * @param soundID       音频id
     * @param rawResourceId 音频在raw文件夹里的id
     */
    public void addSound(int soundID, int rawResourceId);


    /**
     * 播放音频
     *
     * @param soundID 音频id
     */
    public int playSound(int soundID);

}
