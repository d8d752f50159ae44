package com.dralero.frame.deviceserver;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.dralero.frame.aidl.ITtsService;

/**
 * Stand-in for the device service's speech (key 1025): one TextToSpeech, made on first use.
 * Queue mode 0 flushes, 1 adds, as TextToSpeech's own modes.
 */
class TtsService extends ITtsService.Stub {
    private final Context context;
    private TextToSpeech tts;
    private int utterance;

    TtsService(Context context) {
        this.context = context;
    }

    private TextToSpeech tts() {
        if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });
        }
        return tts;
    }

    @Override
    public void prepare() {
        tts();
    }

    @Override
    public boolean isSpeaking() {
        return tts != null && tts.isSpeaking();
    }

    @Override
    public void stop() {
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void speak(String text, int queueMode) {
        tts().speak(text, queueMode, null, String.valueOf(++utterance));
    }

    @Override
    public void shutdown() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }
}
