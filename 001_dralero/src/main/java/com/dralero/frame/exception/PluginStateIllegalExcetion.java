/*
 * Checked DeviceStateIllegalException subtype for plugin states, with a nested not-found variant
 * that builds its message from a plugin name.
 */
package com.dralero.frame.exception;

public class PluginStateIllegalExcetion extends DeviceStateIllegalException {

	public PluginStateIllegalExcetion(String message) {
		super(message);
	}
	
	public static class PluginNotFoundException extends PluginStateIllegalExcetion {
		
		public PluginNotFoundException(String pluginName) {
			// A name of demo gives "Plugin [ demo ] not found ".
			super("Plugin [ " + pluginName + " ] not found " );
		}
	}

}
