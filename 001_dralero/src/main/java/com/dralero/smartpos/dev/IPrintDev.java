package com.dralero.smartpos.dev;

import android.graphics.Bitmap;

import com.dralero.smartpos.bean.PrintDataObject;

import java.util.List;

/**
 * One-dimensional barcode widths run from 2 to 4 and heights from 1 to 255, per the note below.
 */
public interface IPrintDev {

    /**
     * 一维码<br>
     * 条码宽度：2~4，条码高度：1~255
     */

    public static final int BARCODE_TYPE_UPCA = 0x41; //UPC-A

    /**
     * The barcode type codes are consecutive, from 0x41 (UPC-A) to 0x49 (CODE128). A value outside
     * that range matches none of them.
     */
    public static final int BARCODE_TYPE_UPCE = 0x42; //UPC-E
    public static final int BARCODE_TYPE_JAN13 = 0x43; //JAN13(EAN13)
    public static final int BARCODE_TYPE_JAN8 = 0x44; //JAN8(EAN8)
    public static final int BARCODE_TYPE_CODE39 = 0x45; //CODE39

    public static final int BARCODE_TYPE_ITF = 0x46; //ITF
    public static final int BARCODE_TYPE_CODEBAR = 0x47; //CODABAR
    public static final int BARCODE_TYPE_CODE93 = 0x48; //CODE93
    public static final int BARCODE_TYPE_CODE128 = 0x49; //CODE128

    /**
     * 初始化打印机
     *
     * @throws Exception
     */
    public void initPrintCmd() throws Exception;

    /**
     * 设置打印浓度<br>
     * 20：打印浓度30%(速度最快)<br>
     * 40：打印浓度50% (默认)<br>
     * 60：打印浓度70%<br>
     * 80：打印浓度 100%(速度最慢)
     *
     * @param value
     * @throws Exception
     */

    public void setPrintGrayDegree(int value) throws Exception;

    /**
     * 按行走纸
     *
     * @param line
     * @throws Exception
     */
    public void spitPaper(int line) throws Exception;

    /**
     * 打印字符串
     *
     * @param dataList
     * @return
     */
    public String print(List<PrintDataObject> dataList);

    /**
     * 获取打印状态
     *
     * @return
     */
    public String getPrintState();

    /**
     * 打印二维码
     *
     * @param content
     * @return
     */
    public String printBarCode(String content);

    /**
     * 图片打印
     *
     * @param bitmap
     * @param isScreenCenter
     * @return
     */
    public String printBmp(Bitmap bitmap, boolean isScreenCenter);

    /**
     * 图片打印
     *
     * @param filePath
     * @param isScreenCenter
     * @return
     */
    public String printBmp(String filePath, boolean isScreenCenter);

    /**
     * 票据打印
     *
     * @param string
     * @return
     */
    public String print(String string);

    /**
     * 图片打印
     *
     * @param width,@param height,@param offset
     * @return
     */
    public String printBMP(int width, int height, int offset, Bitmap bitmap);



    /**
     * 打印一二维条码<br>
     * 一维码支持多种码制的打印，可通过参数传递<br>
     * 二维码为 QR Code Version 2 (25 x 25) 到
     * 40(177x177)，纠错级别可选自L，M，Q，H，宽度默认不能修改，范围为（Version2~40）。如果编码
     * 不支持则不打印。
     *
     * @param width     条码宽度范围参考对应接口的说明
     * @param height    条码高度(仅对一维码有效)范围2-255，二维码忽略
     * @param textPos   文字位置：
     *                  <li>0-不打印文字</li>
     *                  <li>1-文字位于条码上方</li>
     *                  <li>2-文字位于条码下方</li>
     * @param levelChar 纠错级别只针对二维码有效,其余格式忽略
     *                  <li>L = 0x4C, 0/76，H = 0x48, 07/72</li>
     *                  <li>M = 0x4D, 0/77，Q = 0x51, 07/81</li>
     * @param barCode   条码内容
     * @return 执行结果
     * @throws Exception
     */
    public String printBarCode(int width, int height, int textPos, int levelChar, String barCode) throws Exception;
}
