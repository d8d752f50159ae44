package com.dralero.mid.imp.socketimp;

import com.dralero.mid.inf.UpdateUtil;

/**
 * 升级工具，DeviceFactory.getUpdateMid2Util按类名加载（UpdateUtil没有成员）
 */
class UpdateUtilImp implements UpdateUtil {
}
