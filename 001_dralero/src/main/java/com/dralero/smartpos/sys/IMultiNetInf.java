package com.dralero.smartpos.sys;

import com.dralero.frame.module.RouteInfo;

/**
 * muti-network setting interface
 */


public interface IMultiNetInf {

    /**
     * Add a route to the current network
     * @param route Description of routing information
     */
    void addRoute(RouteInfo route);

    /**
     * Configure the specified network as default route <br>
     * Note: If both four and six are specified, any package does not match the two routes<br>
     * Will choose this as the default route
     * @param index Default network subscript
     */
    void setDefault(int index);

    /**
     * Set the specifiedRoute as default gateway.
     * @param route The rules of default route
     */
    void setDefault(RouteInfo route);

    /**
     * Remove secified route
     * @param route cancel route
     */
    void delRoute(RouteInfo route);

    /**
     * Remove specified route
     * @param address Specify the destination network address to remove
     */
    void delRoute(String address) ;

    /**
     * Set up multi-network function
     * @param enable Whether to enable multiplex function
     */
    void toggleMultiNetwork(boolean enable);

    /**
     * Get the current status of multi-network
     * @return Multiplex function enable status
     */
    boolean isMultiNetworkEnable();

    /**
     * Get the gayway IP address
     * @param index Network ID，
     * @return IP address.
     */
    String getGateWay(int index);

    /**
     * Same lookup as getGateWay(int), but keyed by a route rather than a network index. The
     * implementation forwards both overloads to the route manager.
     */
    String getGateWay(RouteInfo route);
}
