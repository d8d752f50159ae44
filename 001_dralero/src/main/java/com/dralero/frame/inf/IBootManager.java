/*
 * Declares paired register and unregister calls for a BootDescriptor, a service name, an activity
 * given by package and activity name, and a preferred launcher package, each answering with a
 * success flag.
 */
package com.dralero.frame.inf;

import com.dralero.frame.module.BootDescriptor;

public interface IBootManager {

	boolean regist(BootDescriptor descriptor);

	boolean unRegist(BootDescriptor descriptor);
	
	boolean registService(String serviceName);

	boolean registActivity(String pkgName, String activityName);

	boolean registPreferLauncher(String pkgName);

	boolean unRegistService(String serviceName);

	boolean unRegistActivity(String pkgName, String activityName);

	boolean unRegistPreferLauncher(String pkgName);
}
