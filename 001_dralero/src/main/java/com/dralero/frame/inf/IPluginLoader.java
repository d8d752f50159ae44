/*
 * Declares plugin install, uninstall and listing, with progress reported to a listener as int
 * states. The listener receives the STATE_ codes below, where non-negative values name steps of an
 * install or uninstall and negative values name failures. getInstallDescription turns a code into
 * text.
 */
package com.dralero.frame.inf;

import com.dralero.frame.module.PluginInfo;

import java.util.List;

public interface IPluginLoader {

	/**
	 * Change-kind strings that sit alongside the ACTION_PLUGIN_STATE_CHANGED action string
	 * declared below.
	 */
	public static final String DATA_PLUGIN_ADDED = "add";
	public static final String DATA_PLUGIN_UPDATED = "update";
	public static final String DATA_PLUGIN_REMOVE = "remove";
	public static final String ACTION_PLUGIN_STATE_CHANGED = "com.dralero.frame.pluginchanged";

	public static interface PluginChangedStateChangeListener {
		void onStateChanged(int state);
	}

	/**
	 * 没有定义的状态,安装和卸载模式时默认走这个状态
	 */
	public static final int STATE_START = 0;
	/**
	 * 安装中的状态
	 */
	public static final int STATE_INSTALLING = 1;
	/**
	 * 安装成功的状态
	 */
	public static final int STATE_INSTALLED = 2;
	/**
	 * 卸载中的状态
	 */
	public static final int STATE_UNINSTALLING = 3;
	/**
	 * 卸载成功的状态
	 */
	public static final int STATE_UNINSTALLED = 4;
	/**
	 * 版本号回退了
	 */
	public static final int STATE_INSTALL_FAILED_VERSION_DOWNGRADE = -1;
	/**
	 * 非法的安装文件
	 */
	public static final int STATE_INSTALL_FAILED_INVALID_CPT_FILE = -2;
	/**
	 * 安装文件非法，验签失败
	 */
	public static final int STATE_INSTALL_PARSE_FAILED_NO_CERTIFICATES = -3;

	/**
	 * 未找到指定插件
	 */
	public static final int STATE_UNINSTALL_FAILED_NO_SUCH_PLUGIN = -1000;

	public void installPlugin(String path, PluginChangedStateChangeListener listener);

	/**
	 * Uninstall takes the plugin's implementation name, not a file path; the code declared for an
	 * unknown plugin is STATE_UNINSTALL_FAILED_NO_SUCH_PLUGIN, -1000.
	 */
	public void uninstallPlugin(String implName, PluginChangedStateChangeListener listener);

	public List<PluginInfo> getPluginList();

	public String getInstallDescription(int state);
}
