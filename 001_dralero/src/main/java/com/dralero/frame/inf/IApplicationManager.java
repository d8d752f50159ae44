package com.dralero.frame.inf;

import com.dralero.frame.inf.pm.PackageInstallObserver;
import com.dralero.frame.inf.pm.PackageUnistallObserver;

/**
 * 用于抽象应用程序管理.
 * <ul>
 * <li>应用安装和卸载。
 * <li>应用使能和禁止（伪卸载）。
 * <li>杀掉应用后台。
 * </ul>
 * 
 * 
 */
public interface IApplicationManager {

	/**
	 * 安装指定路径的应用程序（UI操作），如果成功返回true失败返回false。
	 * 
	 * @param path
	 *            安装文件的路径
	 * @return 安装成功返回true，安装失败返回false
	 */
	boolean installApkForeground(String path);


	/**
	 * 安装指定路径的程序（后台操作）。
	 * @param path
	 *            安装文件的路径
	 * @param observer
	 *            安装进度监听器
	 * @return 安装成功返回true，安装失败返回false
	 */
	boolean installApkBackground(String path, PackageInstallObserver observer);

	/**
	 * 卸载指定包名的应用程序（UI操作）。
	 * 
	 * @param packageName
	 *            包名
	 * @return 卸载成功返回true，卸载失败返回false
	 */
	boolean uninstallApkForeground(String packageName);

	/**
	 * 卸载指定包名的应用程序（后台操作）。
	 * 
	 * @param packageName
	 *            应用包名
	 * @param observer
	 *            卸载进度监听器
	 * @return 卸载成功返回true
	 */
	boolean uninstallApkBackground(String packageName, PackageUnistallObserver observer);

	
	/**
	 * 激活指定包名的应用程序。被禁止后的应用程序将不被系统加载。
	 * 
	 * @param packageName
	 *            应用包名
	 * @return 成功激活返回true
	 */
	boolean enableApp(String packageName);

	/**
	 * 禁用指定包名的应用程序。被禁止后的应用程序将不被系统加载。
	 * 
	 * @param packageName
	 *            应用包名
	 * @return 成功禁用返回true
	 */
	boolean disableApp(String packageName);

	/**
	 * 杀死指定包名的应用程序的后台(系统合适是会清除)。
	 * 
	 * @param packageName
	 *            应用包名
	 * @return 成功返回true
	 */
	boolean killBackgroundProcess(String packageName);

	/**
	 * 强制杀死指定包名的应用程序的后台进程。
	 * 
	 * @param packageName
	 *            应用包名
	 * @return 成功返回true
	 */
	boolean forceKillBackgroundProcess(String packageName);
}
