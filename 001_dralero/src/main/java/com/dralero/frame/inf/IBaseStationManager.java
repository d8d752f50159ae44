/*
 * Declares queries for the current base station, the current default one and nearby ones, all
 * returned as strings.
 */
package com.dralero.frame.inf;

import java.util.List;

public interface IBaseStationManager {

	String getCurrentBaseStation();

	String getCurrentDefaultBaseStation();

	List<String> getNearbyBaseStations();
}
