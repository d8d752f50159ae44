package com.dralero.smartpos.dev;

import com.dralero.mid.exception.DraleroApiException.DevOperateException;
import com.dralero.mid.exception.DraleroApiException.SocketReadTimeoutException;
import com.dralero.mid.inf.HsM1CardInf;

/**
 * 华视射频卡读写器接口
 */
public interface IHsM1CardDev {

    /**
     * 监听卡操作超时时间
     */
    public static final int LISTREN_CARD_TIMEOUT = 30 * 1000;

    /**
     * 数据通讯超时时间
     */
    public static final int DEFAULT_RECV_TIMEOUT = 10 * 1000;

    /**
     * 获取射频卡位置：条槽位
     */
    public static final int READ_CARD_TYPE_SLOT = 1;

    /**
     * 获取射频卡位置：卡仓
     */
    public static final int READ_CARD_TYPE_CABIN = 2;

    /**
     * 卡仓状态：卡仓正常
     */
    public static final int CONTAINER_STATE_NOMAL = 1;

    /**
     * 卡仓状态：卡仓已满
     */
    public static final int CONTAINER_STATE_FULL = 2;

    /**
     * 卡仓状态：卡仓为空
     */
    public static final int CONTAINER_STATE_EMPTY = 3;

    /**
     * 搜索卡片状态：卡仓
     */
    public static final int SEARCH_CARD_TYPE_IN_CARBIN = 1;

    /**
     * 搜索卡片状态：卡仓外
     */
    public static final int SEARCH_CARD_TYPE_OUT_CARBIN = 2;

    /**
     * 打开设备操作
     */
    public void open() throws DevOperateException;

    /**
     * 注销设备操作
     */
    public void close() throws DevOperateException;

    /**
     * 响一声
     */
    public void beep() throws DevOperateException;

    /**
     * 监听射频卡片插入操作
     *
     * @param timeout  超时时间
     * @param listener 监听回调
     */
    public void listernCardInsert(int timeout, HsM1CardInf.CardInsertListener listener);

    /**
     * 取消监听卡片，和listernCardInsert配套使用
     */
    public void cancelListern();

    /**
     * 推卡出仓
     *
     * @return true(操作成功) or false(操作失败)
     * @throws DevOperateException 操作超时，预期外错误
     */
    public boolean pushCard() throws DevOperateException;

    /**
     * 天线打开状态下，向射频区写数据
     *
     * @param data   写入的数据
     * @param key    密码
     * @param blkNum 块位置
     * @return 应答数据
     * @throws DevOperateException 操作超时，预期外错误
     */
    public byte[] writeData(byte[] data, byte[] key, byte blkNum) throws DevOperateException, Exception;

    /**
     * 天线打开状态下，从射频区读数据
     *
     * @param timeout 读卡超时
     * @param key     密码
     * @param blkNum  块位置
     * @return 读取的数据
     * @throws SocketReadTimeoutException 读取超时
     * @throws DevOperateException        操作超时
     */
    public byte[] readData(int timeout, byte[] key, byte blkNum) throws SocketReadTimeoutException, DevOperateException, Exception;

    /**
     * 将射频卡弹出到卡仓中
     *
     * @return true(操作成功) or false(操作失败)
     * @throws DevOperateException 操作超时，预期外错误
     */
    public boolean popCardToCabin() throws DevOperateException;

    /**
     * 卡片弹出主机仓位操作
     *
     * @return true(操作成功) or false(操作失败)
     * @throws DevOperateException 操作超时，预期外错误
     */
    public boolean popCard() throws DevOperateException;

    /**
     * 卡片强制弹出操作
     *
     * @return true(操作成功) or false(操作失败)
     * @throws DevOperateException 操作超时，预期外错误
     */
    public boolean forcePopCard() throws DevOperateException;

    /**
     * 查询卡仓状态
     *
     * @return CONTAINER_STATE_NOMAL | CONTAINER_STATE_FULL | CONTAINER_STATE_EMPTY
     * @throws DevOperateException 操作超时，预期外错误
     */
    public int getCardContainerState() throws DevOperateException;

    /**
     * 查找卡片位置状态
     *
     * @param type SEARCH_CARD_TYPE_IN_CARBIN|SEARCH_CARD_TYPE_OUT_CARBIN
     * @return SEARCH_CARD_TYPE_IN_CARBIN（卡仓中）| SEARCH_CARD_TYPE_OUT_CARBIN （条槽中）
     * @throws DevOperateException
     */
    public int searchCard(int type) throws DevOperateException;

    /**
     * Unlike the card operations above, this declares no checked exception, so a failed write
     * surfaces through the int result or an unchecked exception.
     */
    public int writeUsb(byte[] sendData);

    /**
     * The other timeouts in this interface are milliseconds: DEFAULT_RECV_TIMEOUT is 10 * 1000 =
     * 10000 and LISTREN_CARD_TIMEOUT is 30 * 1000 = 30000. A caller that passes one of them here
     * passes that figure.
     */
    public byte[] readUsb(int timeout);
}
