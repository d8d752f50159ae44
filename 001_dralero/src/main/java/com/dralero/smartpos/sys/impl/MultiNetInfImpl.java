/*
 * Keeps one shared route-control object. On first use it obtains the route manager from
 * DeviceManager, and after that it hands every IMultiNetInf call straight to that manager and
 * returns its results unchanged.
 */
package com.dralero.smartpos.sys.impl;

import android.content.Context;

import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.exception.PluginStateIllegalExcetion;
import com.dralero.frame.inf.IRouteManager;
import com.dralero.frame.module.RouteInfo;
import com.dralero.smartpos.sys.IMultiNetInf;

/**
 * Back implement of IMultiNet
 */
class MultiNetInfImpl implements IMultiNetInf {
    private Context context = null;
    private static MultiNetInfImpl instance = null;

    private DeviceManager deviceManager = null;
    private IRouteManager routeManager = null;

    /**
     * A missing plugin is reported as a new PluginNotFoundException carrying its own message,
     * after the stack trace is printed. Any other failure passes out unchanged, including a cast
     * failure on the getManager result.
     */
    private MultiNetInfImpl(Context context) throws Exception {
        this.context = context;
        try {
            this.deviceManager = DeviceManager.getInstance(this.context);

            this.routeManager = (IRouteManager) deviceManager.getManager(DeviceManager.ROUTE_MANAGER);

        } catch (PluginStateIllegalExcetion.PluginNotFoundException e) {
            e.printStackTrace();
            throw new PluginStateIllegalExcetion.PluginNotFoundException("多网络操作插件未找到");
        }
    }

    /**
     * The context matters only on the first successful call. If the constructor throws, instance
     * stays null and the next call tries again.
     */
    public static MultiNetInfImpl getInstance(Context context) throws Exception {
        if (instance == null) {
            instance = new MultiNetInfImpl(context);
        }
        return instance;
    }

    /**
     * The forwarding methods add no checks, so any exception from the route manager reaches the
     * caller.
     */
    @Override
    public void addRoute(RouteInfo route) {
        this.routeManager.addRoute(route);
    }

    @Override
    public void setDefault(int index) {
        this.routeManager.setDefault(index);
    }

    @Override
    public void setDefault(RouteInfo route) {
        this.routeManager.setDefault(route);
    }

    @Override
    public void delRoute(RouteInfo route) {
        this.routeManager.delRoute(route);
    }

    @Override
    public void delRoute(String address) {
        this.routeManager.delRoute(address);
    }

    @Override
    public void toggleMultiNetwork(boolean enable) {
        this.routeManager.toggleMultiNetwork(enable);
    }

    @Override
    public boolean isMultiNetworkEnable() {
        return this.routeManager.isMultiNetworkEnable();
    }

    @Override
    public String getGateWay(int networkId) {
        return this.routeManager.getGateWay(networkId);
    }

    @Override
    public String getGateWay(RouteInfo route) {
        return this.routeManager.getGateWay(route);
    }
}
