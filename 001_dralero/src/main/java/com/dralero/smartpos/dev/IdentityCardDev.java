package com.dralero.smartpos.dev;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.IdCardReader;

/**
 * 二代证读卡器设备接口
 *
 */
public interface IdentityCardDev {
    /**
     * 打开设备
     * @throws Exception
     */
    public void open()throws Exception;

    /**
     * 关闭设备
     * @throws Exception
     */
    public void close()throws Exception;

    /**
     * 搜索二代证信息
     * @param i
     * @return 读取到的二代证信息
     * @throws DraleroApiException.SocketReadCancelException,Exception
     */
    public IdCardReader.IdCardInfo searchIdCard(int i)throws DraleroApiException.SocketReadCancelException,Exception;

}
