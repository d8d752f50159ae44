package com.dralero.frame.deviceserver;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dralero.frame.aidl.IMobileNetworkService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device service's mobile network (key 1030). The APN table is kept in memory
 * (Robolectric has no telephony provider): ids start at 1, -1 means refused or unknown. Airplane
 * mode is the global setting plus its broadcast, as the system writes them.
 */
class MobileNetworkService extends IMobileNetworkService.Stub {
    private final Context context;
    private final Map<Integer, String[]> apns = new LinkedHashMap<Integer, String[]>();
    private int nextId = 1;
    private int defaultApn = -1;
    private String vpdnUser;
    private String vpdnPass;

    MobileNetworkService(Context context) {
        this.context = context;
    }

    @Override
    public int insertAPN(String publicName, String apn, String type) {
        if (apn == null || apn.length() == 0) {
            return -1;
        }
        int id = nextId++;
        apns.put(id, new String[]{publicName, apn, type});
        return id;
    }

    @Override
    public int deleteApn(int apnID) {
        if (apns.remove(apnID) == null) {
            return -1;
        }
        if (defaultApn == apnID) {
            defaultApn = -1;
        }
        return 1;
    }

    @Override
    public boolean setDefaultAPN(int apnID) {
        if (!apns.containsKey(apnID)) {
            return false;
        }
        defaultApn = apnID;
        return true;
    }

    @Override
    public boolean setVPDN(String vpdnUser, String vpndPass) {
        if (vpdnUser == null || vpndPass == null) {
            return false;
        }
        this.vpdnUser = vpdnUser;
        this.vpdnPass = vpndPass;
        return true;
    }

    @Override
    public boolean airplaneModeEnableDisable(boolean enable) {
        if (!Settings.Global.putInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0)) {
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", enable));
        return true;
    }
}
