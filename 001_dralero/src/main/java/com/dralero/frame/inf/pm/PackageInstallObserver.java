/*
 * Callback that reports the result code of installing the package file at a given path.
 */
package com.dralero.frame.inf.pm;

public interface PackageInstallObserver {
	
	public void packageInstalled(String filePath, int returnCode);
	
}
