/*
 * Beyond setting the time and rebooting, declares a file system flush, a second reboot path and
 * input method switching, each returning a success flag.
 */
package com.dralero.frame.inf;

import java.util.Calendar;

/**
 * 用于抽象提供一些底层接口.
 * <ul>
 * <li>设置系统时间.
 * <li>重启设备.
 * </ul>
 * 
 * 
 */
public interface ISystemUtil {

	boolean setSystemTime(long millis);

	boolean setSystemTime(Calendar calendar);

	boolean fileSystemflush();

	boolean reboot();

	boolean powerMgreboot();

	boolean switchInputMethod(String inputMethodId);

}
