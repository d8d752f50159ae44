package com.dralero.smartpos.qrscan.base;

/**
 * @ClassName: QuickScanLibraryCallback
 * @Description: QuickScan基础库的回调类
 */
public interface QuickScanLibraryCallback {
    //扫码库接收到扫码结果
    void onReceivedScanResult(String scanInfo);
}
