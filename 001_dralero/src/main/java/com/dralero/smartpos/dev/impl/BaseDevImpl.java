/*
 * Shared base for the device implementations; isEmpty treats null and "" alike.
 */
package com.dralero.smartpos.dev.impl;

class BaseDevImpl {

    public boolean isEmpty(String str) {
        if (null == str || "".equals(str)) {
            return true;
        }
        return false;
    }
}
