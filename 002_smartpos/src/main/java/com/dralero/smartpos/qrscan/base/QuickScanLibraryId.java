package com.dralero.smartpos.qrscan.base;

/**
 * @ClassName: QuickScanLibraryId
 * @Description: QuickScan基础库的消息标识类
 */
public class QuickScanLibraryId {
    //解码
    public final static int ID_DECODE = 10000;
    //退出
    public final static int ID_QUIT = 10001;
    //摄像头自动聚焦
    public final static int ID_AUTO_FOCUS = 10002;
    //重启预览
    public final static int ID_RESTART_PREVIEW = 10003;
    //成功解码
    public final static int ID_DECODE_SUCCEEDED = 10004;
    //失败解码
    public final static int ID_DECODE_FAILED = 10005;

}
