/*
 * Forwards text-to-speech requests to a remote ITtsService over a binder, running the inherited
 * checkBinderAlive before each call. isSpeaking and stop pass any Exception to handleException,
 * while speak passes only RemoteException. shutdown discards every exception, so release, which
 * just calls shutdown, raises no Exception.
 */
package com.dralero.frame.core;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.frame.aidl.ITtsService;
import com.dralero.frame.inf.ITtsSpeaker;

final class TtsSpeakerProxy extends AbstractDevice implements ITtsSpeaker {

	private ITtsService ttsService;
	private Context context;

	public TtsSpeakerProxy(Context context, IBinder binder) {
		super(binder);
		this.context = context;
		ttsService = ITtsService.Stub.asInterface(binder);
	}

	@Override
	public final boolean isSpeaking() {
		try {
			checkBinderAlive();
			return ttsService.isSpeaking();
		} catch (Exception e) {
			handleException(e);
		}
		return false;
	}

	@Override
	public final synchronized void speak(String text, int queueMode) {
		try {
			checkBinderAlive();
			ttsService.speak(text, queueMode);
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final void stop() {
		try {
			checkBinderAlive();
			ttsService.stop();
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	public final void shutdown() {
		try {
			checkBinderAlive();
			ttsService.shutdown();
		} catch (Exception e) {
		}
	}

	@Override
	public final void release() {
		shutdown();
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		ttsService = ITtsService.Stub.asInterface(binder);
	}
}
