/*
 * Holds a constant false flag, isOldClient, and a helper that always throws a new
 * UnSupportInterfaceException.
 */
package com.dralero;

import com.dralero.mid.exception.UnSupportInterfaceException;

public class VersionControl {
    public static final boolean isOldClient = false;

    /**抛出接口不支持异常
     * @throws Exception
     */
    public static void throwInterfaceException() throws Exception{
        Exception e = new UnSupportInterfaceException();
        throw e;
    }


}
