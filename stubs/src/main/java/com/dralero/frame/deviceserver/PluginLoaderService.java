package com.dralero.frame.deviceserver;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.dralero.frame.aidl.IPluginLoaderService;
import com.dralero.frame.aidl.IPluginStateChangedCallback;
import com.dralero.frame.inf.IPluginLoader;
import com.dralero.frame.module.PluginInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the device service's plugin loader (key 1000), the installed plugins kept in
 * memory. The .cpt format is defined nowhere in the repository; this stand-in takes the plainest
 * one: a java.util.Properties text file whose keys are PluginInfo's fields (key, name, className,
 * versionCode, versionName, coverPath, supportVersion, contentDescription, libraryPath). A file
 * that is missing, not named .cpt or without an int key is invalid; there is no signature scheme,
 * so NO_CERTIFICATES never comes. An uninstall names the plugin by its className. Each change is
 * broadcast as com.dralero.frame.pluginchanged with data add, update or remove and the key.
 */
class PluginLoaderService extends IPluginLoaderService.Stub {
    private final Context context;
    private final Map<Integer, PluginInfo> plugins = new LinkedHashMap<Integer, PluginInfo>();

    PluginLoaderService(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void installPlugin(String path, IPluginStateChangedCallback callback)
            throws RemoteException {
        callback.onStateChanged(IPluginLoader.STATE_START);
        PluginInfo info = path == null || !path.endsWith(".cpt") ? null : read(new File(path));
        if (info == null) {
            callback.onStateChanged(IPluginLoader.STATE_INSTALL_FAILED_INVALID_CPT_FILE);
            return;
        }
        callback.onStateChanged(IPluginLoader.STATE_INSTALLING);
        PluginInfo old = plugins.get(info.getKey());
        if (old != null && info.getVersionCode() < old.getVersionCode()) {
            callback.onStateChanged(IPluginLoader.STATE_INSTALL_FAILED_VERSION_DOWNGRADE);
            return;
        }
        info.setPluginPath(path);
        plugins.put(info.getKey(), info);
        callback.onStateChanged(IPluginLoader.STATE_INSTALLED);
        broadcast(old == null ? IPluginLoader.DATA_PLUGIN_ADDED : IPluginLoader.DATA_PLUGIN_UPDATED, info.getKey());
    }

    private static PluginInfo read(File file) {
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
            PluginInfo info = new PluginInfo();
            info.setKey(Integer.parseInt(p.getProperty("key", "").trim()));
            info.setName(p.getProperty("name"));
            info.setClassName(p.getProperty("className"));
            info.setVersionCode(Integer.parseInt(p.getProperty("versionCode", "0").trim()));
            info.setVersionName(p.getProperty("versionName"));
            info.setCoverPath(p.getProperty("coverPath"));
            info.setSupportVersion(Integer.parseInt(p.getProperty("supportVersion", "0").trim()));
            info.setContentDescription(p.getProperty("contentDescription"));
            info.setLibraryPath(p.getProperty("libraryPath"));
            info.setFileName(file.getName());
            return info;
        } catch (IOException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public synchronized void uninstallPlugin(String pluginId, IPluginStateChangedCallback callback)
            throws RemoteException {
        callback.onStateChanged(IPluginLoader.STATE_START);
        for (PluginInfo info : plugins.values()) {
            if (pluginId != null && pluginId.equals(info.getClassName())) {
                callback.onStateChanged(IPluginLoader.STATE_UNINSTALLING);
                plugins.remove(info.getKey());
                callback.onStateChanged(IPluginLoader.STATE_UNINSTALLED);
                broadcast(IPluginLoader.DATA_PLUGIN_REMOVE, info.getKey());
                return;
            }
        }
        callback.onStateChanged(IPluginLoader.STATE_UNINSTALL_FAILED_NO_SUCH_PLUGIN);
    }

    @Override
    public synchronized List<PluginInfo> getPluginList() {
        return new ArrayList<PluginInfo>(plugins.values());
    }

    private void broadcast(String data, int key) {
        context.sendBroadcast(new Intent(IPluginLoader.ACTION_PLUGIN_STATE_CHANGED)
                .putExtra("data", data).putExtra("key", key));
    }
}
