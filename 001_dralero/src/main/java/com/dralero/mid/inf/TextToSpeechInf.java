/*
 * Declares speaking text in a given vocal pattern mode, stopping speech, and an initialisation
 * result listener.
 */
package com.dralero.mid.inf;

public interface  TextToSpeechInf {

    void speack(String saying,int vocalPatternMode) throws Exception;

    void stopSpeack() throws Exception;

    /**
     * 语音模块初始化监听
     */
    public interface TTSInitListener{
        void onInitSuccess();
        void onInitFail();
    }
}
