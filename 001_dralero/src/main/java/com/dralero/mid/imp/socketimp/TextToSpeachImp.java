/*
 * Provides a lazily created singleton that forwards speech requests to the TTS speaker manager
 * obtained from DeviceManager. getInstance is synchronized on the class. If construction throws,
 * it prints the trace and returns null, and the next call tries again. speack and stopSpeack are
 * synchronized on the instance and throw RuntimeException when no DeviceManager is held.
 */
package com.dralero.mid.imp.socketimp;

import android.content.Context;

import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.inf.ITtsSpeaker;
import com.dralero.mid.inf.TextToSpeechInf;

/**
 * 语音设备
 *
 */
class TextToSpeachImp extends AbstractDev implements TextToSpeechInf {
	private DeviceManager devserver;
	private static TextToSpeachImp mTTS = null;

	private TextToSpeachImp(Context context) throws Exception {
		super();
		devserver = DeviceManager.getInstance(context);
	}

	public static synchronized TextToSpeachImp getInstance(Context context) {
		if (mTTS == null) {
			try {
				// When the constructor fails, mTTS stays null, so a later getInstance attempts
				// construction again.
				mTTS = new TextToSpeachImp(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mTTS;
	}

	@Override
	public synchronized void speack(String text, int type) throws Exception {
		if (devserver == null) {
			throw new RuntimeException("device offline , u can try init again.");
		}
		((ITtsSpeaker) devserver.getManager(DeviceManager.TTS_SPEAKER)).speak(text, type);

	}

	@Override
	public synchronized void stopSpeack() throws Exception {
		if (devserver == null) {
			throw new RuntimeException("device offline , u can try init again.");
		}
		((ITtsSpeaker) devserver.getManager(DeviceManager.TTS_SPEAKER)).stop();
	}
}
