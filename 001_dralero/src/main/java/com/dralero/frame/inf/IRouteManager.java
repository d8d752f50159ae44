/*
 * Declares default route selection, adding and deleting routes, gateway lookup and multi-network
 * toggling. A route is addressed either by RouteInfo or by network type.
 */
package com.dralero.frame.inf;

import com.dralero.frame.module.RouteInfo;

public interface IRouteManager {

	int TYPE_ETHERNET = 1;
	int TYPE_WIFI = 2;
	int TYPE_MOBILE_DATA = 3;

	void setDefault(RouteInfo routeInfo);

	void setDefault(int type);

	void addRoute(RouteInfo routeInfo);

	String getGateWay(RouteInfo routeInfo);

	String getGateWay(int type);

	void delRoute(RouteInfo routeInfo);

	void delRoute(String type);
	
	boolean isMultiNetworkEnable();
	
	void toggleMultiNetwork(boolean isEnable);
}
