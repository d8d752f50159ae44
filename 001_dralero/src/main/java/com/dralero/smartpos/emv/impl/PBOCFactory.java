package com.dralero.smartpos.emv.impl;

import android.content.Context;
import android.os.Handler;

import com.dralero.smartpos.emv.IPbocDev;

/**
 * 描述:EMV交易工厂类，获取IPbocDev接口实例.
 */
public class PBOCFactory {

    /**
     * 获取EMV交易监听实例.
     *
     * @param context 应用
     * @param handler     事件监听
     * @return 返回IPbocDev实例
     */
    public static IPbocDev getPbocDev(Context context, Handler handler) {
        // Whether the caller receives a shared instance is decided by PbocDevImpl.getInstance, not
        // here.
        return PbocDevImpl.getInstance(context, handler);
    }
}
