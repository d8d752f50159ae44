package com.dralero.frame.deviceserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralero.frame.aidl.IBootService;
import com.dralero.frame.module.BootDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device service's boot list (key 1027), kept in memory. At BOOT_COMPLETED it
 * starts each entry: a service by its action in its package, an activity by package and class, a
 * launcher as its package's HOME activity.
 */
class BootService extends IBootService.Stub {
    private final Context context;
    private final List<BootDescriptor> descriptors = new ArrayList<BootDescriptor>();
    private int nextId = 1;

    BootService(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boot();
            }
        }, new IntentFilter(Intent.ACTION_BOOT_COMPLETED), Context.RECEIVER_EXPORTED);
    }

    @Override
    public synchronized boolean regist(BootDescriptor descriptor) {
        if (descriptor == null || !(BootDescriptor.TYPE_SERVICE.equals(descriptor.getType())
                || BootDescriptor.TYPE_ACTIVITY.equals(descriptor.getType())
                || BootDescriptor.TYPE_LAUNCHER.equals(descriptor.getType()))) {
            return false;
        }
        descriptor.setId(nextId++);
        descriptors.add(descriptor);
        return true;
    }

    @Override
    public synchronized boolean unRegist(BootDescriptor descriptor) {
        if (descriptor == null) {
            return false;
        }
        for (BootDescriptor d : descriptors) {
            if (same(d.getType(), descriptor.getType()) && same(d.getAction(), descriptor.getAction())
                    && same(d.getPackageName(), descriptor.getPackageName())
                    && same(d.getMainActivity(), descriptor.getMainActivity())) {
                return descriptors.remove(d);
            }
        }
        return false;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private synchronized void boot() {
        for (BootDescriptor d : descriptors) {
            if (BootDescriptor.TYPE_SERVICE.equals(d.getType())) {
                context.startService(new Intent(d.getAction()).setPackage(d.getPackageName()));
            } else if (BootDescriptor.TYPE_ACTIVITY.equals(d.getType())) {
                context.startActivity(new Intent().setClassName(d.getPackageName(), d.getMainActivity())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                        .setPackage(d.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
