package com.dralero.frame.deviceserver;

import com.dralero.frame.aidl.IRouteService;
import com.dralero.frame.module.RouteInfo;
import com.dralero.util.IpAdrressUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device service's route table (key 1024), kept in memory: one route per remote
 * host (RouteInfo's numeric ip), at most one default. A device's gateway is the one of its default
 * route, else of its first route that has one.
 */
class RouteService extends IRouteService.Stub {
    private final Map<Integer, RouteInfo> routes = new LinkedHashMap<Integer, RouteInfo>();

    @Override
    public synchronized void setDefault(RouteInfo info) {
        for (RouteInfo route : routes.values()) {
            route.setDefault(false);
        }
        info.setDefault(true);
        routes.put(info.getNumericIp(), info);
    }

    @Override
    public synchronized void addRoute(RouteInfo info) {
        routes.put(info.getNumericIp(), info);
    }

    @Override
    public synchronized String getGateWay(int device) {
        Integer gateway = null;
        for (RouteInfo route : routes.values()) {
            if (route.getDevice() != device || route.getGateWay() == 0) {
                continue;
            }
            if (route.isDefault() || gateway == null) {
                gateway = route.getGateWay();
            }
        }
        return gateway == null ? null : IpAdrressUtils.intToIp(gateway);
    }

    @Override
    public synchronized void delRoute(RouteInfo info) {
        routes.remove(info.getNumericIp());
    }

    @Override
    public synchronized void reset() {
        Iterator<RouteInfo> it = routes.values().iterator();
        while (it.hasNext()) {
            if (!it.next().isDefault()) {
                it.remove();
            }
        }
    }
}
