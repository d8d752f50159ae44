/*
 * Lazily builds one shared text-to-speech wrapper whose device comes from DeviceFactory, and
 * forwards the speak and stop calls to that device.
 */
package com.dralero.smartpos.dev.impl;

import android.content.Context;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.TextToSpeechInf;
import com.dralero.smartpos.dev.ITextToSpeechDev;

/**
 * Text To Speech Implements.
 */
class TextToSpeechDevImpl implements ITextToSpeechDev {

    //content for whole app
    private static Context appContext = null;
    private static TextToSpeechDevImpl instance = null;

    //textToSppech device instance
    private TextToSpeechInf ttsDevice = null;

    /**
     * Reads the static appContext, so it relies on getInstance having stored the context just
     * before construction.
     */
    private TextToSpeechDevImpl() {

        if (ttsDevice == null) {
            ttsDevice = DeviceFactory.getTextToSppechDev(appContext);
        }

    }

    /**
     * get device instance should place context first.
     *
     * @param context
     * @return textToSppechDevice
     */
    public static TextToSpeechDevImpl getInstance(Context context) {
        // Replaced on every call, but only the first call's context reaches the device, since the
        // instance and its device are built once.
        appContext = context;

        if (instance == null) {
            instance = new TextToSpeechDevImpl();
        }

        return instance;
    }


    @Override
    public void speack(String str, int flush) throws Exception {
        ttsDevice.speack(str, flush);
    }

    @Override
    public void stopSpeack() throws Exception {
        ttsDevice.stopSpeack();
    }

}
