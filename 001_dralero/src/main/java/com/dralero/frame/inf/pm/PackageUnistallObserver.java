/*
 * Callback that reports the result code of deleting the package with a given name.
 */
package com.dralero.frame.inf.pm;

public interface PackageUnistallObserver {
	
	public void packageDeleted(String packageName, int returnCode);
	
}
