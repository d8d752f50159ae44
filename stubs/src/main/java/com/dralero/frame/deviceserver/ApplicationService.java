package com.dralero.frame.deviceserver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.dralero.frame.aidl.IApplicationService;

import org.robolectric.Shadows;

import java.io.File;

/**
 * Stand-in for the device service's application control (key 1029) on Robolectric's package and
 * activity managers. A silent install reads the archive's PackageInfo and installs it into the
 * package manager (Robolectric's installPackage, as the host's privileged install would), then
 * tells the observer; a silent uninstall removes an installed package the same way. The
 * foreground forms hand the system installer its intent.
 */
class ApplicationService extends IApplicationService.Stub {
    private final Context context;

    ApplicationService(Context context) {
        this.context = context;
    }

    @Override
    public boolean installApkBackground(String apkPath, IPackageInstallObserver observer)
            throws RemoteException {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = apkPath == null ? null : pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            if (observer != null) {
                observer.packageInstalled(null, PackageManager.INSTALL_FAILED_INVALID_APK);
            }
            return false;
        }
        Shadows.shadowOf(pm).installPackage(info);
        if (observer != null) {
            observer.packageInstalled(info.packageName, PackageManager.INSTALL_SUCCEEDED);
        }
        return true;
    }

    @Override
    public boolean installApkForeground(String apkPath) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean uninstallApkBackground(String packageName, IPackageDeleteObserver observer)
            throws RemoteException {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (observer != null) {
                observer.packageDeleted(packageName, PackageManager.DELETE_FAILED_INTERNAL_ERROR);
            }
            return false;
        }
        Shadows.shadowOf(pm).deletePackage(packageName);
        if (observer != null) {
            observer.packageDeleted(packageName, PackageManager.DELETE_SUCCEEDED);
        }
        return true;
    }

    @Override
    public boolean uninstallApkForeground(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean enableApp(String packageName) {
        return setEnabled(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Override
    public boolean disableApp(String packageName) {
        return setEnabled(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private boolean setEnabled(String packageName, int state) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        pm.setApplicationEnabledSetting(packageName, state, 0);
        return true;
    }

    @Override
    public boolean killBackgroundProcess(String packageName) {
        activityManager().killBackgroundProcesses(packageName);
        return true;
    }

    @Override
    public boolean forceKillProcess(String packageName) {
        activityManager().forceStopPackage(packageName);
        return true;
    }

    private ActivityManager activityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
