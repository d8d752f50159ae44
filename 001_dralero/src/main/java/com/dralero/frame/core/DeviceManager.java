/*
 * Process-wide entry point that looks up a system binder service, starts its hosting service if
 * needed, and hands out device wrappers built on the per-key binders that the server returns.
 * getInstance creates the singleton, which registers PluginReceiver for package and plugin-change
 * broadcasts. getManager caches wrappers in loadedDevices so each key is built once. When a
 * wrapper reports a lost connection, or the hosting package is replaced, the server reference is
 * dropped and waitForService polls for it again; the cached wrappers are then either rebound or
 * discarded. Map changes are synchronized on the instance, the same monitor that CallbackProxy
 * notifies to wake the polling loop.
 */
package com.dralero.frame.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.dralero.frame.aidl.IDeviceServer;
import com.dralero.frame.exception.PluginStateIllegalExcetion;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager  {
    /**
     * Keys from 1000 through 1999 are built by createDevice; any other key is only looked up in
     * otherDevices.
     */
    public final static int PLUGIN_LOADER = 1000;
    public final static int ROUTE_MANAGER = 1024;
    public final static int TTS_SPEAKER = 1025;
    public final static int NETWORK_VIEW_MANAGER = 1026;
    public final static int BOOT_MANAGER = 1027;
    public final static int SYSTEM_UTIL = 1028;
    public final static int APPLICATION_MANAGER = 1029;
    public final static int MOBILE_NETWORK_MANAGER = 1030;
    public final static int FILE_OPERATION_MANAGER = 1031;
    public final static int BASE_STATION_MANAGER = 1032;
    public final static int LCD_CONTROLLER = 1033;

    private static DeviceManager instance = null;
    /**
     * Static, so it is shared across instances; getInstance rebuilds the singleton whenever this
     * is null.
     */
    private static IDeviceServer deviceServer;
    /**
     * Cached server SDK level; -1 means not fetched yet, and getSDKLevel retries until a call
     * succeeds.
     */
    private static int sdkLevel = -1;

    private Context context;
    private PluginReceiver receiver;
    /**
     * Wrappers created by createDevice, keyed by device key; cleared on package replacement and on
     * release.
     */
    private HashMap<Integer, AbstractDevice> loadedDevices;
    private HashMap<Integer, AbstractDevice> otherDevices;

    // 服务连接断开后重新连接并重新绑定已加载的设备
    private AbstractDevice.OnConnectionChangedListener connectionListener = new AbstractDevice.OnConnectionChangedListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            // Dropping the reference forces waitForService to look the service up again instead of
            // reusing the stale proxy.
            deviceServer = null;
            waitForService();
            // If the loop gives up after 20 waits of 100 ms, about two seconds, the wrappers keep
            // their old binders.
            if (deviceServer == null)
                return;
            try {
                String info = "服务重启 " + deviceServer.getSDKLevel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Each cached wrapper is pointed at the binder that the restarted server now returns
            // for its key.
            rebindLoadedDevices();
        }
    };

    private DeviceManager(Context context) {
        this.context = context;
        loadedDevices = new HashMap<Integer, AbstractDevice>();
        otherDevices = new HashMap<Integer, AbstractDevice>();
        // First lookup without starting anything; waitForService below still sends the start
        // intent and polls if this returned null.
        deviceServer = IDeviceServer.Stub.asInterface(ServiceManager.getService("dralero_device_service"));
        // Runs even when the lookup succeeded, because it also sends the start intent and fetches
        // the SDK level.
        waitForService();

        Context appContext = context.getApplicationContext();
        receiver = new PluginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addAction("android.intent.action.PACKAGE_RESTARTED");
        // With a package data scheme this filter matches only intents that carry package data,
        // which is why the custom action gets a separate filter below.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        appContext.getApplicationContext().registerReceiver(receiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.dralero.frame.pluginchanged");
        appContext.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * 等待服务启动
     */
    private void waitForService() {
        synchronized (this) {
            boolean service = startDeviceService();
            // Thrown only when startService itself threw; a service that is merely slow is handled
            // by the polling loop.
            if (!service)
                throw new IllegalStateException("The device service not found.");

            int count = 0;
            while (deviceServer == null && count < 20) {
                ++count;
                synchronized (this) {
                    try {
                        // wait releases the monitor, so CallbackProxy.onReceiveResult can take it
                        // and call notifyAll to end the wait early; otherwise each round lasts 100
                        // ms.
                        this.wait(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                deviceServer = IDeviceServer.Stub
                        .asInterface(ServiceManager
                                .getService("dralero_device_service"));
            }
            // With no server, the call inside getSDKLevel fails, and the exception is caught and
            // logged, leaving the level at -1.
            getSDKLevel();
        }
    }

    /**
     * 启动服务
     *
     * @return
     */
    private boolean startDeviceService() {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // A result sent to this receiver wakes waitForService; it is delivered on the main
            // looper.
            bundle.putParcelable("callback", new CallbackProxy(new Handler(
                    Looper.getMainLooper())));
            intent.setAction("com.dralero.frame.deviceserver");
            intent.setPackage("com.dralero.frame");
            intent.putExtras(bundle);
            // Returns true once the start request is sent, not once the service is running; only
            // an exception gives false.
            context.startService(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取单例
     *
     * @param context
     * @return
     */
    public static DeviceManager getInstance(Context context) {
        // A null deviceServer also triggers a rebuild, so a call after a failed restart gets a
        // fresh instance that retries the lookup.
        if (instance == null || deviceServer == null) {
            DeviceManager old = instance;
            // If the constructor throws IllegalStateException, instance is not reassigned and the
            // old receiver stays registered.
            instance = new DeviceManager(context.getApplicationContext());
            if (old != null) {
                try {
                    old.context.unregisterReceiver(old.receiver);
                } catch (IllegalArgumentException e) {
                    // 已通过 release() 注销
                }
            }
        }
        return instance;
    }

    /**
     * 释放sdk资源
     */
    public static void release() {
        if (instance != null) {
            try {
                instance.context.unregisterReceiver(instance.receiver);
                // These steps share the try with the unregister, so if unregistering throws, the
                // device maps are left untouched.
                instance.clearLoadedDevices();
                instance.releaseOtherDevices();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取设备管理器
     *
     * @param key
     * @return
     */
    public synchronized Object getManager(int key) throws PluginStateIllegalExcetion.PluginNotFoundException {
        Object manager = null;

        // Example: key 1025 is inside 1000 through 1999, so it comes from loadedDevices or
        // createDevice; key 5 or key 2000 is looked up only in otherDevices.
        if (key < 1000 || key >= 2000) {
            manager = otherDevices.get(key);
        } else {
            manager = loadedDevices.get(key);
            if (manager == null) {
                // createDevice returns null when there is no server, no binder, a RemoteException
                // or a key without a case, and each of these ends in PluginNotFoundException
                // below.
                manager = createDevice(key);
            }
        }

        if (manager == null) {
            throw new PluginStateIllegalExcetion.PluginNotFoundException(" key = " + key);
        } else {
            return manager;
        }
    }

    private Object createDevice(int key) {
        if (deviceServer == null)
            return null;

        AbstractDevice device = null;

        try {
            // The server returns one binder per key; null means that device is not available.
            IBinder binder = deviceServer.getService(key);
            if (binder == null)
                return null;

            // An in-range key with no case here, such as 1001, leaves device null and nothing is
            // cached.
            switch (key) {
                case ROUTE_MANAGER:
                    device = new RouteManager(context, binder);
                    break;
                case PLUGIN_LOADER:
                    device = new PluginLoader(binder);
                    break;
                case BOOT_MANAGER:
                    device = new BootManager(context, binder);
                    break;
                case FILE_OPERATION_MANAGER:
                    device = new FileOperationManager(context, binder);
                    break;
                case TTS_SPEAKER:
                    device = new TtsSpeakerProxy(context, binder);
                    break;
                case NETWORK_VIEW_MANAGER:
                    device = new NetworkViewManager(binder);
                    break;
                case APPLICATION_MANAGER:
                    device = new ApplicationManager(binder);
                    break;
                case MOBILE_NETWORK_MANAGER:
                    device = new MobileNetworkManager(binder);
                    break;
                case SYSTEM_UTIL:
                    device = new SystemUtilProxy(binder);
                    break;
                case BASE_STATION_MANAGER:
                    device = new BaseStationManager(context, binder);
                    break;
                case LCD_CONTROLLER:
                    device = new LcdController(binder);
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (device != null) {
            // Installing the shared listener lets any wrapper trigger the reconnect path defined
            // above.
            device.connectionListener = connectionListener;
            loadedDevices.put(key, device);
        }

        return device;
    }

    /**
     * 获取版本级别
     *
     * @return
     */
    public int getSDKLevel() {
        synchronized (this) {
            // Only -1 triggers a remote call, so a successful value is fetched once per process
            // and shared by every instance.
            if (DeviceManager.sdkLevel == -1) {
                try {
                    DeviceManager.sdkLevel = deviceServer.getSDKLevel();
                    System.out.println("SDK LEV IS " + DeviceManager.sdkLevel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return DeviceManager.sdkLevel;
        }
    }

    private synchronized void clearLoadedDevices() {
        loadedDevices.clear();
    }

    private synchronized void releaseOtherDevices() {
        for (Map.Entry<Integer, AbstractDevice> entry : otherDevices.entrySet()) {
            entry.getValue().release();
        }
        otherDevices.clear();
    }

    /**
     * Runs after a reconnect; a key whose lookup throws keeps its old binder, and the other keys
     * are still updated.
     */
    private synchronized void rebindLoadedDevices() {
        for (Map.Entry<Integer, AbstractDevice> entry : loadedDevices.entrySet()) {
            try {
                IBinder binder = deviceServer.getService(entry.getKey());
                entry.getValue().updateBinder(binder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void removeDevice(int key) {
        // Removed from the cache so the next getManager builds a fresh wrapper, while the old
        // object is handed whatever binder the server now returns for the key.
        AbstractDevice device = loadedDevices.remove(key);
        if (device != null ) {
            try {
                device.updateBinder(deviceServer.getService(key));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public static String getJarVersion() {
        return "1.0.3";
    }

    private class CallbackProxy extends ResultReceiver {

        public CallbackProxy(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The monitor must be held to call notifyAll; this wakes any waitForService loop
            // blocked in wait.
            synchronized (DeviceManager.this) {
                DeviceManager.this.notifyAll();
            }
        }
    }

    private final class PluginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println(DeviceManager.this.context.getPackageName() + "收到广播" + action);
            if (action.equals("com.dralero.frame.pluginchanged")) {
                String data = intent.getStringExtra("data");
                int key = intent.getIntExtra("key", -1);
                System.out.println(DeviceManager.this.context.getPackageName() + "查询Key" + key);
                // A plugin-change broadcast is acted on only when it carries a non-empty data
                // string and a key other than the -1 default.
                if (!TextUtils.isEmpty(data) && key != -1) {
                    // Both remove and update drop the cached wrapper; any other data value is
                    // ignored.
                    if (data.equals("remove") || data.equals("update")) {
                        System.out.println(DeviceManager.this.context.getPackageName() + "移除Key");
                        removeDevice(key);
                    }
                }
            }

            // Only a replacement of the same package that the start intent targets resets the
            // connection; other package events reach this receiver but change nothing.
            if (action.equals("android.intent.action.PACKAGE_REPLACED")
                    && intent.getData().getSchemeSpecificPart().equals("com.dralero.frame")) {
                // Cached wrappers are discarded rather than rebound, so callers must fetch new
                // ones from getManager.
                clearLoadedDevices();
                deviceServer = null;
                waitForService();
            }
        }
    }
}
