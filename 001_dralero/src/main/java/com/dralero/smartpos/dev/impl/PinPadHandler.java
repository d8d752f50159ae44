/*
 * Turns the pin pad's Android messages into PinCallback calls on the thread whose Looper this
 * Handler uses. The what value chooses the callback: 0 success with byte[] obj, 1 timeout, 2
 * progress, 3 cancel, 4 exception with String obj, and 6 not initialised. Other values are
 * ignored.
 */
package com.dralero.smartpos.dev.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*
 * 密码键盘 hander 回调
 */
class PinPadHandler extends Handler {
    private PinCallback callback = null;

    public static class MessageFiled {
        public static String READPINLEN = "readPinLen";
        public static String READMSG = "readMsg";
    }

    public PinPadHandler(PinCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {

        // Without a callback, every message is dropped.
        if (callback == null)
            return;
        switch (msg.what) {
            case 0:// 操作成功
                callback.readPinSuccess((byte[]) msg.obj);
                break;
            case 1:// 输入超时
                callback.readPinTimeOut();
                break;
            case 2:// 正在输入
                // The progress length and text come from the message's Bundle under the
                // MessageFiled keys. A missing key yields 0 for the length and null for the text.
                Bundle bundle = msg.getData();
                callback.readPining(bundle.getInt(MessageFiled.READPINLEN),
                        bundle.getString(MessageFiled.READMSG));
                break;
            case 3:// 用户取消
                callback.readPinCancel();
                break;
            case 4: // 输入异常
                callback.pindPadException((String) msg.obj);
                break;
            case 6: // 密码键盘未初始化完成
                callback.readPinError();
                break;
            default:
                break;
        }
    }
}
