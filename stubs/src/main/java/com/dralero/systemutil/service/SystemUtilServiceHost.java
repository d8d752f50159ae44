package com.dralero.systemutil.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.exception.PluginStateIllegalExcetion;
import com.dralero.frame.inf.IApplicationManager;
import com.dralero.frame.inf.IBaseStationManager;
import com.dralero.frame.inf.IFileOperationManager;
import com.dralero.frame.inf.ILcdController;
import com.dralero.frame.inf.IMobileNetworkManager;
import com.dralero.frame.inf.ISystemUtil;
import com.dralero.frame.inf.pm.PackageInstallObserver;
import com.dralero.frame.inf.pm.PackageUnistallObserver;
import com.dralero.net.AirplaneEnabler;
import com.dralero.systemutil.service.aidl.SystemUtilService;

import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the system-util service program behind SystemUtilService, a host that is not in
 * this repository (its package and action are named nowhere). It does each call through the
 * device service's managers (DeviceManager), the wifi manager and the package manager. Months
 * of setSystemTimeFull count from 1. settingSecureInstall only keeps its flag: the repository
 * gives it no other meaning.
 */
public class SystemUtilServiceHost extends SystemUtilService.Stub {
    private static final PackageInstallObserver NO_INSTALL_OBSERVER = new PackageInstallObserver() {
        @Override
        public void packageInstalled(String packageName, int returnCode) {
        }
    };
    private static final PackageUnistallObserver NO_UNINSTALL_OBSERVER = new PackageUnistallObserver() {
        @Override
        public void packageDeleted(String packageName, int returnCode) {
        }
    };

    private final Context context;
    private boolean secureInstall;

    public SystemUtilServiceHost(Context context) {
        this.context = context;
    }

    private Object manager(int key) throws RemoteException {
        try {
            return DeviceManager.getInstance(context).getManager(key);
        } catch (PluginStateIllegalExcetion.PluginNotFoundException e) {
            throw new RemoteException("no manager for key " + key);
        }
    }

    private ISystemUtil system() throws RemoteException {
        return (ISystemUtil) manager(DeviceManager.SYSTEM_UTIL);
    }

    private IApplicationManager applications() throws RemoteException {
        return (IApplicationManager) manager(DeviceManager.APPLICATION_MANAGER);
    }

    private IMobileNetworkManager mobile() throws RemoteException {
        return (IMobileNetworkManager) manager(DeviceManager.MOBILE_NETWORK_MANAGER);
    }

    private IBaseStationManager baseStations() throws RemoteException {
        return (IBaseStationManager) manager(DeviceManager.BASE_STATION_MANAGER);
    }

    @Override
    public boolean setSystemTime(int h, int m, int s) throws RemoteException {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        calendar.set(Calendar.SECOND, s);
        calendar.set(Calendar.MILLISECOND, 0);
        return system().setSystemTime(calendar);
    }

    @Override
    public boolean setSystemTimeFull(int y, int mo, int d, int h, int m, int s) throws RemoteException {
        Calendar calendar = Calendar.getInstance();
        calendar.set(y, mo - 1, d, h, m, s);
        calendar.set(Calendar.MILLISECOND, 0);
        return system().setSystemTime(calendar);
    }

    @Override
    public void openAutoSub(boolean open) {
        new AirplaneEnabler(context).setEnable(open);
    }

    @Override
    public boolean FileSystemflush() throws RemoteException {
        return system().fileSystemflush();
    }

    @Override
    public boolean installApk(String apkPath) throws RemoteException {
        return applications().installApkForeground(apkPath);
    }

    @Override
    public boolean installApkBack(String apkPath) throws RemoteException {
        return applications().installApkBackground(apkPath, NO_INSTALL_OBSERVER);
    }

    @Override
    public boolean uninstallApkBack(String packageName) throws RemoteException {
        return applications().uninstallApkBackground(packageName, NO_UNINSTALL_OBSERVER);
    }

    @Override
    public boolean uninstallApk(String packageName) throws RemoteException {
        return applications().uninstallApkForeground(packageName);
    }

    @Override
    public void openWifi() {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    @Override
    public void closewifi() {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    @Override
    public boolean mount() throws RemoteException {
        return ((IFileOperationManager) manager(DeviceManager.FILE_OPERATION_MANAGER)).mountUsbDevice();
    }

    @Override
    public boolean umount() throws RemoteException {
        return ((IFileOperationManager) manager(DeviceManager.FILE_OPERATION_MANAGER)).umountUsbDevice();
    }

    @Override
    public boolean setVPDN(String name, String pwd) throws RemoteException {
        return mobile().setVPDN(name, pwd);
    }

    @Override
    public int insertAPN(String name, String apn, String type) throws RemoteException {
        return mobile().insertAPN(name, apn, type);
    }

    @Override
    public int deleteApn(int apnId) throws RemoteException {
        return mobile().deleteApn(apnId);
    }

    @Override
    public boolean setDefaultAPN(int apnId) throws RemoteException {
        return mobile().setDefaultAPN(apnId);
    }

    @Override
    public String getCurrBs() throws RemoteException {
        return baseStations().getCurrentBaseStation();
    }

    @Override
    public List<String> getNeighborBsList() throws RemoteException {
        return baseStations().getNearbyBaseStations();
    }

    @Override
    public String getCurrDefaultBs() throws RemoteException {
        return baseStations().getCurrentDefaultBaseStation();
    }

    @Override
    public boolean disableApp(String pkgName) throws RemoteException {
        return applications().disableApp(pkgName);
    }

    @Override
    public boolean reboot() throws RemoteException {
        return system().reboot();
    }

    @Override
    public boolean PowerMgreboot() throws RemoteException {
        return system().powerMgreboot();
    }

    @Override
    public boolean killBackgroundProcess(String packageName) throws RemoteException {
        return applications().killBackgroundProcess(packageName);
    }

    @Override
    public boolean enableApp(String pkgName) throws RemoteException {
        return applications().enableApp(pkgName);
    }

    @Override
    public boolean lcdLight() throws RemoteException {
        ((ILcdController) manager(DeviceManager.LCD_CONTROLLER)).light();
        return true;
    }

    @Override
    public boolean lcdDark() throws RemoteException {
        ((ILcdController) manager(DeviceManager.LCD_CONTROLLER)).dark();
        return true;
    }

    /**
     * Makes the package's HOME activity the preferred one; false when the package has none.
     */
    @Override
    public boolean setDefaultLauncher(String pkgName) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> homes = pm.queryIntentActivities(home, 0);
        ComponentName[] set = new ComponentName[homes.size()];
        ComponentName chosen = null;
        for (int i = 0; i < set.length; i++) {
            set[i] = new ComponentName(homes.get(i).activityInfo.packageName, homes.get(i).activityInfo.name);
            if (set[i].getPackageName().equals(pkgName)) {
                chosen = set[i];
            }
        }
        if (chosen == null) {
            return false;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, set, chosen);
        return true;
    }

    @Override
    public boolean settingSecureInstall(boolean status) {
        secureInstall = status;
        return true;
    }
}
