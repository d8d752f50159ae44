/*
 * Base for device wrappers: it holds the current remote binder and reports a lost connection to
 * the listener that DeviceManager installs. checkBinderAlive and handleException report false when
 * a ping fails or a RemoteException is caught. updateBinder swaps in a new binder before calling
 * onBinderChanged, so subclasses can rebuild their proxies.
 */
package com.dralero.frame.core;

import android.os.IBinder;
import android.os.RemoteException;

abstract class AbstractDevice {
    private IBinder binder;

    OnConnectionChangedListener connectionListener;

    public AbstractDevice(IBinder binder) {
        this.binder = binder;
    }

    protected final void checkBinderAlive() {
        if (!binder.pingBinder()) {
            if (connectionListener != null)
                connectionListener.onConnectionChanged(false);
        }
    }

    protected final void handleException(Throwable e) {
        e.printStackTrace();
        if (e instanceof RemoteException) {
            if (connectionListener != null) {
                connectionListener.onConnectionChanged(false);
            }
        }
    }

    public final void updateBinder(IBinder binder) {
        this.binder = binder;
        onBinderChanged(binder);
    }

    public abstract void onBinderChanged(IBinder binder);

    public abstract void release();

    public interface OnConnectionChangedListener {
        void onConnectionChanged(boolean state);
    }
}
