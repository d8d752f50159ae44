package com.dralero.systemutil.client;

/**
 * Client side of the system utility service (com.dralero.systemutil.service.aidl.SystemUtilService).
 * SysImplFactory.getSystemSetting(Context, SystemUtilClient) takes one; SystemSettingImpl goes
 * through the device service's managers instead and calls nothing on it.
 */
public class SystemUtilClient {
}
