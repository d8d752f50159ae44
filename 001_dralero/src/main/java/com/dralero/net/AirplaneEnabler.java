/*
 * Turns airplane mode on or off through the DeviceManager's mobile network manager, and reads the
 * current state directly from the system settings provider. Writing needs the framework service,
 * while reading needs only the Context passed to the constructor.
 */
package com.dralero.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dralero.frame.core.DeviceManager;
import com.dralero.frame.exception.PluginStateIllegalExcetion;
import com.dralero.frame.inf.IMobileNetworkManager;

public class AirplaneEnabler {

	private Context context = null;
	public AirplaneEnabler(Context c) {
		super();

		this.context = c;

	}
	
	/**
	 * Errors are thrown rather than ignored: a missing network plugin becomes an
	 * IllegalStateException carrying the cause, and a null DeviceManager becomes an
	 * IllegalAccessError.
	 */
	@SuppressLint("NewApi")
	public void setEnable(boolean isEnale ) {
		DeviceManager dm = DeviceManager.getInstance(context);
		if (dm != null){
			try {
				IMobileNetworkManager manager = (IMobileNetworkManager) dm
						.getManager(DeviceManager.MOBILE_NETWORK_MANAGER);
				manager.setAirplaneMode(isEnale);

			} catch (PluginStateIllegalExcetion.PluginNotFoundException e) {
				throw new IllegalStateException(
						"can not access  Dralero framework Service", e);
			}
		}		
		else{
			 throw new IllegalAccessError(
						"can not access  Dralero framework Service");
		}
	}
	@SuppressLint("NewApi")
    public boolean isEnabled() {
		// Airplane mode is stored in Settings.System below API 17 and in Settings.Global from API
		// 17 on. A missing key defaults to 0, so it reads as off.
		if (Build.VERSION.SDK_INT < 17) {
		      if (Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1) {
		    	  return true;
		      }
		      return false;
		}else{
			  if (Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1) {
		    	  return true;
		      }
		      return false;
		}
    }
}
