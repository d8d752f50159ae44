package com.dralero.stub.dev_manager;

import com.dralero.dev_manager.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading the device manager library and the JNI client libraries from
 * /data/ct/lib (Utils' static block and loadJniLib): nothing is loaded, the shadows beside this
 * file answer the natives. The subclasses' own static blocks still run.
 */
@Implements(value = Utils.class, isInAndroidSdk = false)
public class ShadowUtils {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void loadJniLib(String lib_name) {
	}
}
