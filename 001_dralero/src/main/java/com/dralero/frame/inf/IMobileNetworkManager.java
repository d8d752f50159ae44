/*
 * Declares APN insert and delete by int id, default APN selection, VPDN credentials and airplane
 * mode.
 */
package com.dralero.frame.inf;

public interface IMobileNetworkManager {

	int insertAPN(String apnName, String apnValue, String PDP);

	int deleteApn(int id);

	boolean setDefaultAPN(int id);

	boolean setVPDN(String userName, String password);

	boolean setAirplaneMode(boolean enable);

}
