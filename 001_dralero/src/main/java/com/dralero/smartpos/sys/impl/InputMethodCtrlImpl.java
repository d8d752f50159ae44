/*
 * Singleton client of the input method app's service. initialization remembers the package name
 * and the panel rectangle, then binds; when the connection arrives, the stored values are
 * registered and applied. Until then, and after unestablish or a disconnect, asuraService is null
 * and every service call is skipped with an error log. The mode setters and the focus listener all
 * go through setInputMode.
 */
package com.dralero.smartpos.sys.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.sys.IInputMethodCtrl;
import com.henision.asura.IAsuraService;

/**
 * back implement of input method control: a client of the input method app's service, which is
 * bound in initialization and told the app, the panel's place and size, and the input mode.
 */
class InputMethodCtrlImpl implements IInputMethodCtrl {

    private static Loger logger = Loger.getLogger(InputMethodCtrlImpl.class);

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static InputMethodCtrlImpl instance = null;

    /**
     * Set only in onServiceConnected and cleared on disconnect and in unestablish. While it is
     * null, calls cannot reach the service.
     */
    private IAsuraService asuraService = null;

    // 绑定成功后交给输入法服务
    private String packageName;
    /**
     * setAttrDirect also updates these fields, so a later reconnection reapplies the latest
     * rectangle rather than the one from initialization.
     */
    private int x, y, width, height;

    public static synchronized InputMethodCtrlImpl getInstance() {
        if (instance == null) {
            instance = new InputMethodCtrlImpl();
        }
        return instance;
    }

    @Override
    public void initialization(Activity activity, int x, int y, int width, int height) {
        // The values are stored before binding because onServiceConnected reads them, possibly
        // after this method has returned.
        this.packageName = activity.getPackageName();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The service is looked up with the AIDL interface's class name as the intent action.
        // resolveService returns null when no app declares it.
        Intent intent = new Intent(IAsuraService.class.getName());
        ResolveInfo service = activity.getPackageManager().resolveService(intent, 0);
        if (service == null) {
            logger.error("input method service not found");
            return;
        }
        // Setting the package makes the intent explicit, as bindService requires. BIND_AUTO_CREATE
        // starts the service if it is not already running.
        activity.bindService(intent.setPackage(service.serviceInfo.packageName), serConn,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initialization(Activity activity, int x, int y, int width, int height, String language) {
        // the input method service takes no language
        logger.debug("input method language " + language);
        initialization(activity, x, y, width, height);
    }

    @Override
    public void unestablish(Activity activity) {
        try {
            // unbindService throws IllegalArgumentException for a connection that was never bound,
            // such as when the service was not found; the exception is caught and printed.
            activity.unbindService(serConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared here because Android does not call onServiceDisconnected for a voluntary unbind.
        asuraService = null;
    }

    @Override
    public void setAttrDirect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // When the service is not connected, the new rectangle is still kept and is sent once the
        // connection arrives.
        if (asuraService == null) {
            logger.error("input method service is not connected");
            return;
        }
        try {
            asuraService.setAttribute(x, y, width, height);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View.OnFocusChangeListener getInputMethodChangeListener(final int inputmethodtype) {
        // Each call builds a new listener fixed to one mode. It switches to that mode when the
        // view gains focus and ignores focus loss.
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setInputMode(inputmethodtype);
                }
            }
        };
    }

    /**
     * Sends the mode as given. Remote failures are printed, not thrown, so callers never see them.
     */
    private void setInputMode(int mode) {
        if (asuraService == null) {
            logger.error("input method service is not connected");
            return;
        }
        try {
            asuraService.setInputMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setInputMode123() {
        // The setters below differ only in the constant they pass to setInputMode.
        setInputMode(INPUTMETHOD_TYPE_123);
    }

    @Override
    public void setInputModeHandwriting() {
        setInputMode(INPUTMETHOD_TYPE_HANDWRITING);
    }

    @Override
    public void setInputModeHandwritingNosym() {
        setInputMode(INPUTMETHOD_TYPE_HANDWRITING_NOSYM);
    }

    @Override
    public void setInputModePinyinHandwriting123() {
        setInputMode(INPUTMETHOD_TYPE_PINYIN_HANDWRITING_123);
    }

    @Override
    public void setInputModePinyinHandwriting123Nosym() {
        setInputMode(INPUTMETHOD_TYPE_PINYIN_HANDWRITING_123_NOSYM);
    }

    @Override
    public void setInputModePinyinHandwriting() {
        setInputMode(INPUTMETHOD_TYPE_PINYIN_HANDWRITING);
    }

    @Override
    public void setInputModePinyinHandwritingNosym() {
        setInputMode(INPUTMETHOD_TYPE_PINYIN_HANDWRITING_NOSYM);
    }

    @Override
    public void setInputModeAbc() {
        setInputMode(INPUTMETHOD_TYPE_ABC);
    }

    @Override
    public void setInputModeAbcNosym() {
        setInputMode(INPUTMETHOD_TYPE_ABC_NOSYM);
    }

    @Override
    public void setInputMode123Abc() {
        setInputMode(INPUTMETHOD_TYPE_123_ABC);
    }

    @Override
    public void setInputMode123AbcNosym() {
        setInputMode(INPUTMETHOD_TYPE_123_ABC_NOSYM);
    }

    @Override
    public void setInputModeAbc123() {
        setInputMode(INPUTMETHOD_TYPE_ABC_123);
    }

    @Override
    public void setInputModeAbc123Nosym() {
        setInputMode(INPUTMETHOD_TYPE_ABC_123_NOSYM);
    }

    @Override
    public void setInputModePinyin() {
        setInputMode(INPUTMETHOD_TYPE_PINYIN);
    }

    @Override
    public void setInputModePinyinNosym() {
        setInputMode(INPUTMETHOD_TYPE_PINYIN_NOSYM);
    }

    @Override
    public void setInputModeAbcCap() {
        setInputMode(INPUTMETHOD_TYPE_ABC_CAP);
    }

    @Override
    public void setInputModeAbcNosymCap() {
        setInputMode(INPUTMETHOD_TYPE_ABC_NOSYM_CAP);
    }

    @Override
    public void setInputMode123AbcCap() {
        setInputMode(INPUTMETHOD_TYPE_123_ABC_CAP);
    }

    @Override
    public void setInputMode123AbcNosymCap() {
        setInputMode(INPUTMETHOD_TYPE_123_ABC_NOSYM_CAP);
    }

    @Override
    public void setInputModeAbc123Cap() {
        setInputMode(INPUTMETHOD_TYPE_ABC_123_CAP);
    }

    @Override
    public void setInputModeAbc123NosymCap() {
        setInputMode(INPUTMETHOD_TYPE_ABC_123_NOSYM_CAP);
    }

    /**
     * Created with the object, so the same connection instance is used for both bind and unbind,
     * which Android matches by identity.
     */
    private ServiceConnection serConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            asuraService = IAsuraService.Stub.asInterface(service);
            try {
                // Registration comes before the attribute call. If registApp throws, setAttribute
                // is skipped, but asuraService stays set.
                asuraService.registApp(packageName);
                asuraService.setAttribute(x, y, width, height);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost. Mode and attribute calls then log errors
            // until onServiceConnected runs again.
            asuraService = null;
        }
    };
}
