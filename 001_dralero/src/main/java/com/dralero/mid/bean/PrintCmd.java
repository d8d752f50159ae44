/*
 * Holds fixed printer command byte sequences and bitmap print mode codes as public static fields,
 * for callers to send to a printer or pass along; nothing here builds or sends them. Ten of the
 * twelve sequences are three bytes long and start with 0x1B.
 */
package com.dralero.mid.bean;

/**
 * 打印机命令集合
 *
 */
public class PrintCmd {

    public static byte[] PRINT_INIT = {0x1B, 0x40};

    /**
     * 下划线命令
     */
    public static byte[] PRINT_UNDERLINE = {0x1B, 0x2D, 0x01};

    /**
     * Each cancel command repeats its enabling command with the last byte set to 0x00.
     */
    public static byte[] PRINT_CANCEL_UNDERLINE = {0x1B, 0x2D, 0x00};

    /**
     * 粗体命令
     */
    public static byte[] PRINT_BOLD = {0x1B, 0x45, 0x01};

    public static byte[] PRINT_CANCEL_BOLD = {0x1B, 0x45, 0x00};

    /**
     * 打印并走纸
     */
    public static byte[] PRINT_AND_PAPER_FEED = {0x1B, 0x4A, 100};

    /**
     * 字体左对齐命令
     */
    public static byte[] PRINT_ALIGN_LEFT = {0x1B, 0x61, 0x00};

    /**
     * 字体居中命令
     */
    public static byte[] PRINT_ALIGN_CENTER = {0x1B, 0x61, 0x01};

    /**
     * 字体右对齐命令
     */
    public static byte[] PRINT_ALIGN_RIGHT = {0x1B, 0x61, 0x02};

    /**
     * 双倍宽度命令
     */
    public static byte[] PRINT_DOUBLE_SIZE = {0x1B, 0x21, 0x20};

    /**
     * 取消双倍宽度命令
     */
    public static byte[] PRINT_CANCEL_DOUBLE_SIZE = {0x1B, 0x21, 0x00};

    /**
     * 打印和换行符
     */
    public static byte[] PRINT_AND_NEWLINE = {0x0D};

    // 位图打印模式

    public static int PRINT_BMP_MODE_DEFAULT = 0;

    public static int PRINT_BMP_MODE_AUTO = 1;

    /**
     * Each center variant is its base mode plus 2: DEFAULT 0 becomes 2, and AUTO 1 becomes 3.
     */
    public static int PRINT_BMP_MODE_DEFAULT_CENTER = 2;

    public static int PRINT_BMP_MODE_AUTO_CENTER = 3;
}
