package com.dralero.mid.inf;

import android.graphics.Bitmap;

/**
 * 打印机设备
 */

public interface PrinterDevInf {
    //协议中提供的条形码类型 [备注：直接方便用户选择条形码时添加类型]
    int BARCODE_TYPE_UPCA=0x41;//	UPC-A
    /**
     * The types run in order from 0x41 (65) to 0x49 (73), one apart, so they fit a range check of
     * 0x41 to 0x49.
     */
    int BARCODE_TYPE_UPCE=0x42;//	UPC-E
    int BARCODE_TYPE_JAN13=0x43;//	JAN13 (EAN13),其与EAN-13 通用，广泛用于国内，请优先使用
    int BARCODE_TYPE_JAN8=0x44; //	JAN8 (EAN8)
    int BARCODE_TYPE_CODE39=0x45;//	CODE39
    int BARCODE_TYPE_ITF=0x46;	//ITF
    int BARCODE_TYPE_CODEBAR=0x47;//	CODABAR
    int BARCODE_TYPE_CODE93=0x48;//	CODE93
    int BARCODE_TYPE_CODE128=0x49;//	CODE128

    /**
     * 打开打印机设备
     * @throws Exception
     */
    void open()throws Exception;
    /**
     * 发送打印指令到已打开的设备中
     * @param data 要打印的数据 
     */
    void print(byte[] data) throws Exception;

    /**
     * Takes the command bytes apart from the data.
     */
    void print(byte[] cmd,byte[] data)throws Exception;

    /**
     * Each int goes in as 4 little-endian bytes. For example, 300 = 0x12C becomes {0x2C, 0x01,
     * 0x00, 0x00}.
     */
    void printExtend(byte[] cmd,byte[] data)throws Exception;//入参都是int类型转换为byte[]类型且为小端模式

    /**
     * The single-array form of printExtend.
     */
    void printExtend(byte[] data)throws Exception;

    /*********************************** 支持的指令更多 ***************************************/
    /**
     * 指令下发 可以是 搜索型指令 设置型指令
     * @param cmdData
     * @throws Exception
     */
    void sendCmd(byte[] cmdData)throws Exception;

    /**
     * 获得打印机状态
     * @throws Exception
     */
    void  getPrintState()throws Exception;

    /**
     * 新增： 打印图片
     * @param bitmap
     * @throws Exception
     */
    void printBMP(Bitmap bitmap)throws Exception;

    /**
     *
     * @param bitmap
     * @param printerType 51 渣渣机  54 小票机
     * @throws Exception
     */
    void printBMP(Bitmap bitmap,int printerType)throws Exception;// 51 渣渣机  54 小票机

    /**
     * 新增打印黑标图片
     * @param left 左边距未使用
     * @param printType 打印机类型 51 渣渣机 ，54小票机
     * @param space 字节间距 默认填0即可
     * @param arry 图片的byte算法数组
     * @throws Exception
     */
    void printBMP( int left,int printType,int space,Bitmap arry )throws Exception;

    /**
     *
     * @param barCodeType  条形码类型
     * @param height_size  高度 范围15-255
     * @param width_size 宽度 范围0-2 [有0 ，1，2 三种范围表示最小，中等 和最大的宽度值 小票机表现不明显]
     * @param orientation 方向 0表示正常，2 表示逆转 [基本只有正常的]
     * @param string  条形码的内容 [A-z a-z 0-9 长度为3-7 8-15 13-19个字符]
     * @throws Exception
     */
    void printBarCode(int barCodeType ,int height_size,int width_size,int orientation,String string)throws Exception;

    /**
     * 打印存储的条形码到打印机
     * @param data 这里的数据需要换成byte.
     * @throws Exception
     */
    void printBarCode(byte[] data)throws Exception;

    /**
     * 关闭打印设备的数据连接
     * @throws Exception
     */
    void close() throws Exception;

    /**
     * 设置等待打印结果超时时间
     * 单位：秒
     */
    void setWaitingTimeout(int timeout)throws Exception;

}
