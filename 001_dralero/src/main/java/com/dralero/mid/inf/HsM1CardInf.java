/*
 * Declares a card handling device: open, close and beep, card insertion listening, pushing and
 * ejecting cards, container state, card search, M1 block reads and writes, and raw USB transfer.
 * listernCardInsert returns nothing, so its outcome reaches the caller only through the
 * CardInsertListener callbacks, and cancelListern ends a pending listen.
 */
package com.dralero.mid.inf;

import com.dralero.mid.exception.DraleroApiException;

/**
 * 读取卡操作类接口
 */

public interface HsM1CardInf {
    /**
     * Interface fields are implicitly public static final, so these ints are inlined into callers
     * at compile time; changing a value requires recompiling callers.
     */
    int LISTREN_CARD_TIMEOUT = 30000;//监听卡默认超时时间
    int DEFAULT_RECV_TIMEOUT=10000;//默认接收超时

    //推卡器卡箱操作的时候相关的常量声明
    int READ_CARD_TYPE_SLOT = 1;  // 负责处理读卡口的读卡操作 注意 目前不支持
    int READ_CARD_TYPE_CABIN = 2; // 负责处理卡箱的读卡操作  例如 将卡从卡箱中推出操作

    //回收卡箱装卡状态
    int CONTAINER_STATE_NOMAL = 1;//装卡正常状态
    int CONTAINER_STATE_FULL = 2;//回收盒卡满
    int CONTAINER_STATE_EMPTY = 3;//回收盒空

    //查找卡片的常量声明
    int SEARCH_CARD_TYPE_IN_CARBIN = 1;   //负责在卡箱中竖着取卡
    /**
     * searchCard takes these as searchType; they share the values 1 and 2 with the READ_CARD_TYPE
     * constants, so the int type will not catch a mix-up.
     */
    int SEARCH_CARD_TYPE_OUT_CARBIN = 2;  //负责将卡箱中的卡横着送出来等待取卡


    void open()throws DraleroApiException.DevOperateException;

    void close()throws DraleroApiException.DevOperateException;

    void beep()throws DraleroApiException.DevOperateException;
    /********************************* 卡片监听相关的接口 ****************************************/
    /**
     * 监听读卡器(读卡口或卡箱)的插卡情况
     * @param timeout
     */
    void listernCardInsert(int timeout,CardInsertListener cardInsertListener);

    /**
     * 取消监听卡
     */
    void cancelListern();


    /************************************** 卡箱相关操作 **********************************************/
    /**
     * 发送命令将卡箱中的卡推出来
     * @throws DraleroApiException.DevOperateException
     */
    boolean pushCard()throws DraleroApiException.DevOperateException;//将卡推到卡队列只弹出一张卡

    /*********************************************** 提供M1 卡操作的接口 *************************************************************/
    byte[] writeData(byte[] data,byte[] command,byte block)throws DraleroApiException.DevOperateException,Exception;

    /**
     * Declares SocketReadTimeoutException beside Exception; Java requires the specific catch to
     * come first, which lets a timeout be handled separately.
     */
    byte[] readData(int tim,byte[] data,byte block) throws DraleroApiException.SocketReadTimeoutException,DraleroApiException.DevOperateException, Exception;

    /**
     * 弹卡到卡箱暂存
     * @return 弹卡结果
     * @throws DraleroApiException.DevOperateException
     */
    boolean popCardToCabin() throws DraleroApiException.DevOperateException;

    /**
     * 弹卡
     * @return 弹卡结果
     * @throws DraleroApiException.DevOperateException
     */
    boolean popCard() throws DraleroApiException.DevOperateException;

    boolean forcePopCard()throws DraleroApiException.DevOperateException;


    /**
     * 获取回收盒状态
     * @return  1 正常  2 卡满  3 卡空
     */
    int getCardContainerState()throws DraleroApiException.DevOperateException;

    /**
     * 寻卡
     * @param searchType 寻卡方式
     * @return 返回寻卡结果
     * @throws DraleroApiException.DevOperateException
     */
    int searchCard(int searchType)throws DraleroApiException.DevOperateException;

    /**
     * writeUsb and readUsb declare no checked exception, so failures can show only in the returned
     * int or array, or as unchecked exceptions.
     */
    int writeUsb(byte[] bytes);

    byte[] readUsb(int returnBytesLen);
    /********************************** 监听卡片插入的回调接口 ****************************************************/
    interface CardInsertListener{
        void onCardInsert();
        void onCanceled();
        void onListnerTimeout();
        void onDevError();
    }


}
