/*
 * Installs, uninstalls and lists plugins through a remote loader service, and turns numeric plugin
 * state codes into readable names. Install and uninstall hand the service a StateCallback, which
 * reposts each state change from the binder thread to the main looper so the caller's listener
 * runs on the main thread. getPluginList returns an empty list instead of null on failure.
 * getInstallDescription works locally without the service.
 */
package com.dralero.frame.core;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.frame.aidl.IPluginLoaderService;
import com.dralero.frame.aidl.IPluginStateChangedCallback;
import com.dralero.frame.inf.IPluginLoader;
import com.dralero.frame.module.PluginInfo;

import java.util.ArrayList;
import java.util.List;

final class PluginLoader extends AbstractDevice implements IPluginLoader {
	private IPluginLoaderService pluginLoaderService;
	private Handler mainHandler;

	public PluginLoader(IBinder binder) {
		super(binder);
		pluginLoaderService = IPluginLoaderService.Stub.asInterface(binder);
		// Bound to the main looper, not the constructing thread's looper, so callbacks land on the
		// main thread whichever thread built this loader.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public final void onBinderChanged(IBinder binder) {
		pluginLoaderService = IPluginLoaderService.Stub.asInterface(binder);
	}

	@Override
	public final void installPlugin(String path,
			PluginChangedStateChangeListener listener) {
		try {
			checkBinderAlive();
			// Each request gets its own StateCallback, so concurrent installs report to their own
			// listeners.
			pluginLoaderService.installPlugin(path,
					new StateCallback(listener));
		} catch (RemoteException e) {
			handleException(e);
		}

	}

	@Override
	public final void uninstallPlugin(String pluginId,
			PluginChangedStateChangeListener listener) {
		try {
			checkBinderAlive();
			pluginLoaderService.uninstallPlugin(pluginId, new StateCallback(
					listener));
		} catch (RemoteException e) {
			handleException(e);
		}
	}

	@Override
	public final List<PluginInfo> getPluginList() {
		try {
			checkBinderAlive();
			return pluginLoaderService.getPluginList();
		} catch (RemoteException e) {
			handleException(e);
		}
		// An empty list on failure lets callers iterate without a null check, but it looks the
		// same as having no plugins.
		return new ArrayList<PluginInfo>();
	}

	// Forwards state changes from the service to the listener on the main thread
	private final class StateCallback extends
			IPluginStateChangedCallback.Stub {
		private PluginChangedStateChangeListener listener;

		public StateCallback(PluginChangedStateChangeListener listener) {
			this.listener = listener;
		}

		@Override
		public final void onStateChanged(final int state)
				throws RemoteException {
			// state is final so the Runnable can capture it; the listener runs later on the main
			// thread, in posting order.
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					listener.onStateChanged(state);
				}
			});
		}
	}

	@Override
	public final void release() {
	}

	/**
	 * Maps plugin state codes to names: 0 to 4 are progress stages and the negative codes are
	 * failures. For example, 2 gives SUCCESS and -1000 gives UNINSTALL_FAILED_NO_SUCH_PLUGIN,
	 * while an unlisted code such as 5 returns the initial value unchanged.
	 */
	@Override
	public final String getInstallDescription(int code) {
		String description = "";
		switch (code) {
		case 0:
			description = "PARSING";
			break;

		case 1:
			description = "INSTALLING";
			break;

		case 2:
			description = "SUCCESS";
			break;

		case 3:
			description = "UNINSTALLING";
			break;

		case 4:
			description = "UNINSTALLED";
			break;

			
		case -2:
			description ="INSTALL_FAILED_INVALID_CPT_FILE";
		break;
		
		case -3:
			description= "INSTALL_PARSE_FAILED_NO_CERTIFICATES";
		break;
		
		case -1:
			description = "INSTALL_FAILED_VERSION_DOWNGRADE";
		break;

		case -1000:
			description = "UNINSTALL_FAILED_NO_SUCH_PLUGIN";
			break;
		}
		return description;
	}
}
