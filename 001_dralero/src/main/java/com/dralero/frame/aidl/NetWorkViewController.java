/*
 * Binds to a network view controller service in another package and forwards display settings
 * calls to it. initConnection starts the bind. The ServiceConnection callback then fills the
 * controller field and reports a connection, a loss or a bind failure through
 * OnServiceStateChangeListener. Most setters skip the call silently while no controller is
 * present, whereas the getters go through checkThread and throw IllegalAccessError until the
 * service has connected, so callers should wait for connected() before reading. Every forwarded
 * call can throw RemoteException from the remote side.
 */
package com.dralero.frame.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class NetWorkViewController {

    /**
     * Remote interface set in onServiceConnected; it stays null until the bind completes and is
     * the value checkThread tests.
     */
    private INetWorkController controller;
    /**
     * Context used for both bindService and unbindService, so the same object must do both.
     */
    private Context mContext;


    /**
     * May be null; every callback checks it before calling.
     */
    private OnServiceStateChangeListener changeListener;

    public NetWorkViewController(Context context) {
        this.mContext = context;
    }

    /**
     * 初始化服务连接接口改变侦听
     *
     * @param changeListener
     */
    public void initConnection(OnServiceStateChangeListener changeListener) {
        // Stored before binding so that callbacks arriving from the bind can reach it.
        this.changeListener = changeListener;
        try {
            // The intent is made explicit by its action plus package, and BIND_AUTO_CREATE starts
            // the service if it is not already running.
            boolean bound = mContext.bindService(new Intent(
                    "com.dralero.frame.networkcontroller").setPackage("com.dralero.frame"),
                    serviceConnection, Context.BIND_AUTO_CREATE);
            // A false return means no matching service was found or the bind was refused; it is
            // turned into an exception so it takes the same error path.
            if (!bound)
                throw new IllegalStateException("service cannot be bound");
        } catch (Exception e) {
            // Failures, including a SecurityException from bindService, go to the listener instead
            // of propagating to the caller.
            if (changeListener != null)
                changeListener.onConnectedError(e);
        }
    }

    /**
     * 取消服务连接
     */
    public void disConnect() {
        // unbindService does not invoke onServiceDisconnected, so the listener is not told and
        // controller is not cleared here; calling this without a successful bind makes
        // unbindService throw IllegalArgumentException.
        mContext.unbindService(serviceConnection);
    }

    /**
     * 服务链接对象
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Called when the connection is lost unexpectedly; controller keeps its old value, so
            // calls made afterwards go to the dead binder and raise RemoteException.
            if (changeListener != null)
                changeListener.disConnected();

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // asInterface turns the raw binder into a callable interface, whether in-process or
            // proxied.
            controller = INetWorkController.Stub.asInterface(service);

            // The listener is notified only after controller is set, so connected() may call the
            // getters at once.
            if (changeListener != null)
                changeListener.connected();
        }
    }
            ;

    /**
     * 服务链接改变侦听器
     */
    public interface OnServiceStateChangeListener {
        /**
         * Delivered on the main thread, after controller is ready.
         */
        void connected();

        void disConnected();

        /**
         * Receives the exception from initConnection when binding fails or bindService throws.
         */
        void onConnectedError(Exception e);
    }

    /**
     * 设置视图是否可用
     *
     * @param enable
     * @throws RemoteException
     */
    public void setNetworkViewEnable(boolean enable) throws RemoteException {
        // Setters of this form do nothing while unconnected, so a value set before connected() is
        // not sent.
        if (controller != null)
            controller.setNetworkViewEnable(enable);
    }

    /**
     * 检测视图是否可用
     *
     * @return true 若果视图可以使用 否则 false
     * @throws RemoteException
     */
    public boolean isNetWorkViewEnable() throws RemoteException {
        checkThread();
        // checkThread has already thrown if controller was null, so this call always reaches a
        // connected interface.
        return controller.isNetworkViewEnable();
    }

    /**
     * 设置视图背景颜色
     * @param color
     * @throws RemoteException
     */
    public void setViewColor(int color) throws RemoteException {
        if (controller != null)
            controller.setViewColor(color);
    }

    /**
     * 设置时钟颜色
     * @throws RemoteException
     */
    public void setDigitalClockColor(int color) throws RemoteException {
        if (controller != null)
            controller.setDigitalClockColor(color);
    }

    /**
     * 获取视图背景颜色
     *
     * @return 16进制颜色代码
     * @throws NumberFormatException
     * @throws RemoteException
     */
    public int getViewColor() throws NumberFormatException, RemoteException {
        checkThread();
        return controller.getViewColor();
    }

    /**
     * 设置信号视图是否可用
     *
     * @param enabled
     * @throws RemoteException
     */
    public void setSignalViewEnable(boolean enabled) throws RemoteException {
        if (controller != null)
            controller.setSignalViewEnable(enabled);
    }

    /**
     * 检测信号视图是否可用
     *
     * @return true 若可用 false 若不可用
     * @throws RemoteException
     */
    public boolean isSignalViewEnable() throws RemoteException {
        checkThread();
        return controller.isSignalViewEnable();

    }

    /**
     * 设置时间是否可用
     *
     * @param enable
     * @throws RemoteException
     */
    public void setClockViewEnable(boolean enable) throws RemoteException {
        if (controller != null)
            controller.setClockViewEnable(enable);
    }

    /**
     * 检测时间是否可用
     *
     * @return true 可用 false 不可用
     * @throws RemoteException
     */
    public boolean isClockViewEnable() throws RemoteException {
        checkThread();
        return controller.isClockViewEnbale();
    }

    /**
     * 是否显示日期
     *
     * @param enable
     * @throws RemoteException
     */
    public void setDateEnable(boolean enable) throws RemoteException {
        if (controller != null)
            controller.setDateEnable(enable);
    }

    /**
     * 是否显示日期
     *
     * @return true 显示 false 不显示
     * @throws RemoteException
     */
    public boolean isDateEnable() throws RemoteException {
        checkThread();
        return controller.isDateEnabel();
    }

    /**
     * 设置有线视图是否可用
     *
     * @param enable
     * @throws RemoteException
     */
    public void setEthViewEnable(boolean enable) throws RemoteException {
        // checkThread runs first, so while unconnected this setter raises IllegalAccessError
        // instead of being ignored.
        checkThread();
        if (controller != null)
            controller.setEthViewEnable(enable);
    }

    /**
     * 获取有线视图是否可用
     *
     * @return true 可用 false 不可用
     * @throws RemoteException
     */
    public boolean isEthViewEnable() throws RemoteException {
        checkThread();
        return controller.isEthViewEnable();
    }

    /**
     * 设置Wifi与移动网络同时存在
     * @param enable
     * @throws RemoteException
     */
    public void setWifiMobileCoexsit(boolean  enable) throws RemoteException {
        checkThread();
        if (controller != null)
            controller.setWifiMobileCoexsit(enable);
    }

    /**
     * 获取状态栏是否支持Wifi与移动网络同时存在
     * @return
     * @throws RemoteException
     */
    public boolean canWifiMobileCoexsit() throws RemoteException {
        return controller.canWifiMobileCoexsit();
    }

    /**
     * 设置无线视图是否可用
     *
     * @param enable
     * @throws RemoteException
     */
    public void setWifiViewEnable(boolean enable) throws RemoteException {
        checkThread();
        if (controller != null)
            controller.setWifiViewEnable(enable);
    }

    /**
     * 获取无线视图是否可用
     *
     * @return true 可用 false 不可用
     * @throws RemoteException
     */
    public boolean isWifiViewEnable() throws RemoteException {
        checkThread();
        return controller.isWifiViewEnable();
    }

    /**
     * 设置视图绝对坐标
     *
     * @throws RemoteException
     */
    public void setLocation(int x, int y) throws RemoteException {
        // Sends absolute x and y together in one remote call; they are read back separately
        // through getViewX and getViewY.
        checkThread();
        if (controller != null)
            controller.setLocation(x, y);
    }

    /**
     * 获取视图的 X 坐标
     *
     * @throws RemoteException
     */
    public int getViewX() throws RemoteException {
        checkThread();
        return controller.getLocationX();
    }

    /**
     * 获取视图的 Y 坐标
     *
     * @throws RemoteException
     */
    public int getViewY() throws RemoteException {
        checkThread();
        return controller.getLocationY();
    }

    /**
     * 设置日期格式
     *
     * @param dateFormat
     * @throws RemoteException
     */
    public void setDateFormat(String dateFormat) throws RemoteException {
        // The format string is passed through unchecked, and how it is interpreted is left to the
        // service.
        checkThread();
        if (controller != null)
            controller.setDateFormat(dateFormat);
    }

    /**
     * 得到日期格式字符串
     *
     * @return
     * @throws RemoteException
     */
    public String getDateFormat() throws RemoteException {
        checkThread();
        return controller.getDateFormat();
    }

    /**
     * 是否设置水印
     *
     * @return true 显示 false 不显示
     * @throws RemoteException
     */
    public boolean isWaterMarkOn() throws RemoteException {
        checkThread();
        return controller.isWaterMarkOn();
    }

    /**
     * 得到水印十六进制颜色代码
     *
     * @return 水印的十六进制颜色代码
     * @throws RemoteException
     */
    public int getWaterMarkColor() throws RemoteException {
        checkThread();
        return controller.getWaterMarkColor();
    }

    /**
     * 设置水印颜色
     *
     * @param color
     * @throws RemoteException
     */
    public void setWaterMarkColor(int color) throws RemoteException {
        checkThread();
        controller.setWaterMarkColor(color);
    }

    /**
     * 水印透明度
     *
     * @return 水印透明度
     * @throws NumberFormatException
     * @throws RemoteException
     */
    public float getWaterMarkAlpha() throws NumberFormatException,
            RemoteException {
        checkThread();
        return controller.getWaterMarkAlpha();
    }

    /**
     * 水印透明度
     *
     * @throws RemoteException
     */
    public void setWaterMarkAlpha(float alpha) throws RemoteException {
        // This setter has no checkThread, so it is skipped silently while unconnected.
        if (controller != null)
            controller.setWaterMarkAlpha(alpha);
    }

    /**
     * 获取水印Logo
     *
     * @return
     * @throws RemoteException
     */
    public String getWaterMarkLogoContent() throws RemoteException {
        checkThread();
        return controller.getWaterMarkLogoContent();
    }

    /**
     * 设置LOGO内容
     *
     * @param content
     * @throws RemoteException
     */
    public void setWaterMarkLogoContent(String content)
            throws RemoteException {
        checkThread();
        if (controller != null)
            controller.setWaterMarkLogoContent(content);
    }

    /**
     * 得到水印描述内容
     *
     * @return 水印描述
     * @throws RemoteException
     */
    public String getWaterMarkDescriptionContent() throws RemoteException {
        checkThread();
        return controller.getWaterMarDescriptionContent();
    }

    /**
     * 设置水印描述内容
     *
     * @param content
     * @throws RemoteException
     */
    public void setWaterMarkDescriptionContent(String content)
            throws RemoteException {
        checkThread();
        if (controller != null)
            controller.setWaterMarkDescriptionContent(content);
    }

    /**
     * 时间格式字符串
     *
     * @throws RemoteException
     */

    public void setTimeFormat(String timeFormat) throws RemoteException {
        checkThread();
        if (controller != null)
            controller.setTimeFormat(timeFormat);
    }

    /**
     * 获取时间格式字符串
     *
     * @return 时间格式字符串
     * @throws RemoteException
     */
    public String getTimeFormat() throws RemoteException {
        checkThread();
        return controller.getTimeFormat();
    }

    /**
     * 恢复默认
     *
     * @throws RemoteException
     */
    public void restore() throws RemoteException {
        checkThread();
        // Only forwards the request; this class caches no settings, so nothing local needs
        // resetting.
        if (controller != null)
            controller.restore();
    }

    /**
     * Checks only that onServiceConnected has run, not which thread is calling, and throws
     * IllegalAccessError if it has not.
     */
    private void checkThread() {
        if (controller == null)
            throw new IllegalAccessError("service haven't been connected");
    }

}
