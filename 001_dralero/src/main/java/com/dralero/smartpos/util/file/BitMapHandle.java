/*
 * Converts an Android bitmap into a list of byte arrays, each a 4-byte header followed by 1-bit
 * pixel data packed eight vertical pixels per byte. createPrintBmp copies and pads the image, and
 * cutImage (via convertImage and zoomImage) scales it to at most MAX_WIDTH wide and thresholds it
 * to two colours. cutImage then slices it into horizontal strips whose packed data stays within
 * UNIT bytes, and imAdd pads each strip to multiples of 8. createPrintBmp encodes each strip,
 * while toGrayscale and saveImg are separate helpers for desaturating and saving bitmaps.
 */
package com.dralero.smartpos.util.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dralero.smartpos.bean.Loger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * bmp图片处理类
 */
public class BitMapHandle {

    private static final Loger log = Loger.getLogger(BitMapHandle.class);

    /**
     * Replaced with a fresh stream for each strip inside createPrintBmp.
     */
    private static ByteArrayOutputStream bout;
    /**
     * Size budget: pixels for a single-piece image, and an upper bound on packed data bytes per
     * strip.
     */
    private static int UNIT = 2000;
    /**
     * Set by convertImage for pixels whose blue is at least 128 and used by imAdd for padding; its
     * value is opaque white in ARGB.
     */
    private static int RGB_BLACK = 0xffffffff;
    /**
     * Set for pixels whose blue is under 128; it is the only value createPrintBmp encodes as a 1
     * bit.
     */
    private static int RGB_WHITE = 0xff000000;
    //BMP最大宽度
    private static int MAX_WIDTH = 400;

    /**
     * 创建打印图片数据,返回数据集合
     *
     * @param bitMap 打印图片
     * @return 返回数据集合
     */
    public static ArrayList<byte[]> createPrintBmp(Bitmap bitMap) {

        // The copy is mutable, which convertImage needs because it calls setPixel on the same
        // bitmap when no scaling occurs; it also keeps the caller's bitmap unchanged.
        Bitmap mBmp = bitMap.copy(Bitmap.Config.RGB_565, true);
        Bitmap[] bmps = cutImage(imAdd(mBmp));

        ArrayList<byte[]> list = new ArrayList<byte[]>();
        for (int i = 0; i < bmps.length; i++) {
            bout = new ByteArrayOutputStream();
            int width = bmps[i].getWidth();
            int height = bmps[i].getHeight();
            // Header dimensions are in units of 8 pixels; a 400x40 strip gives 50 and 5, followed
            // by 400*5 = 2000 data bytes.
            byte widthBytes = (byte) (width / 8);
            byte heightBytes = (byte) (height / 8);
            bout.write(0x1D);
            bout.write(0x2A);
            bout.write(widthBytes & 0xff);
            bout.write(heightBytes & 0xff);

            // Scans column by column, top to bottom, with the top pixel of each group of 8 in the
            // highest bit. Because heights are multiples of 8, ph reaches 0 exactly at each
            // column's end, so no partial byte is left. For example, a group where only rows 0 and
            // 7 equal RGB_WHITE writes 0x81.
            for (int x = 0; x < width; x++) {
                int k = 0;
                int ph = 8;
                for (int y = 0; y < height; y++) {
                    int pixel = bmps[i].getPixel(x, y);

                    int red = (pixel & 0x00ff0000) >> 16;
                    int green = (pixel & 0x0000ff00) >> 8;
                    int blue = (pixel & 0x000000ff);

                    int m = 0;
                    // Only an exact match with RGB_WHITE sets a bit.
                    if (pixel == RGB_WHITE){
                        m = 1 << (ph - 1);
                        k = k + m;
                    }
                    ph--;
                    if (ph == 0) {
                        bout.write(k & 0xff);
                        k = 0;
                        ph = 8;
                    }
                }
            }
            // The bytes are taken before closing, so each list entry holds one complete strip.
            list.add(bout.toByteArray());
            try {
                bout.flush();
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * 二值化后按高度切割图片
     *
     * @param bmp 需要切割的图片
     * @return 返回切割完成的图片
     */
    private static Bitmap[] cutImage(Bitmap bmp) {
        Bitmap bmp2 = convertImage(bmp);
        int width = bmp2.getWidth();
        int height = bmp2.getHeight();
        // An image of at most UNIT pixels is sent as a single padded piece.
        if (width * height <= UNIT) {
            return new Bitmap[]{imAdd(bmp2)};
        }
        // The strip height is a multiple of 8 and keeps width*pieceH/8 within UNIT bytes; a width
        // of 400 gives (2000/400)*8 = 40 rows.
        int pieceH = (UNIT / width) * 8;
        log.info("piece" + pieceH + "height" + height);
        // Ceiling division: a height of 100 with pieceH 40 gives 3 strips sized [40, 40, 20].
        int[] h = new int[height % pieceH == 0 ? height / pieceH : height / pieceH + 1];
        for (int i = 0; i < h.length; i++) {
            if (i != h.length - 1) {
                h[i] = pieceH;
            } else {
                h[i] = height % pieceH == 0 ? pieceH : height % pieceH;
            }
        }
        Bitmap[] bmps = new Bitmap[h.length];
        int offset = 0;
        for (int i = 0; i < bmps.length; i++) {
            // Strips are cut top to bottom, and offset accumulates the heights already taken.
            Bitmap mBitmap = Bitmap.createBitmap(bmp2, 0, offset, width, h[i]);
            log.info("height[+" + i + "]:" + h[i]);
            // Only the last strip can have a height that is not a multiple of 8, and imAdd pads
            // it.
            bmps[i] = imAdd(mBitmap);
            offset += h[i];
        }
        return bmps;
    }


    /**
     * 缩放图片并转换为黑白两色
     *
     * @param mBitmap 图片
     * @return 图片
     */
    private static Bitmap convertImage(Bitmap mBitmap) {
        Bitmap bm = null;
        bm = zoomImage(mBitmap);
        int width = bm.getWidth();
        int height = 0;
        for (int i = 0; i < width; i++) {
            height = bm.getHeight();
            for (int j = 0; j < height; j++) {
                // Only the blue channel decides the output: 0xff2040c0 has blue 192 and becomes
                // RGB_BLACK, while 0xffc0c020 has blue 32 and becomes RGB_WHITE.
                int color = bm.getPixel(i, j);
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                // 按蓝色分量判断黑白
                if (b >= 128) {
                    // 如果黑白反转,在此处调整
                    bm.setPixel(i, j, RGB_BLACK);
                } else {
                    bm.setPixel(i, j, RGB_WHITE);
                }
            }
        }
        return bm;
    }


    /**
     * 如果大小不是8的倍数 则补齐
     *
     * @param bmp 需要补齐的图片
     * @return 宽高均为8的倍数的图片
     */
    private static Bitmap imAdd(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (width % 8 == 0 && height % 8 == 0) {
            return bmp;
        }
        // Rounds up to the next multiple of 8; a width of 13 becomes 8-5+13 = 16.
        int width2 = width % 8 == 0 ? width : 8 - width % 8 + width;
        int height2 = height % 8 == 0 ? height : 8 - height % 8 + height;
        Bitmap mBmp = Bitmap.createBitmap(width2, height2, Bitmap.Config.RGB_565);
        for (int x = 0; x < width2; x++) {
            for (int y = 0; y < height2; y++) {
                // The added right and bottom margins are filled with RGB_BLACK, and the rest is
                // copied pixel by pixel.
                if (x >= width || y >= height) {
                    mBmp.setPixel(x, y, RGB_BLACK);
                } else {
                    mBmp.setPixel(x, y, bmp.getPixel(x, y));
                }
            }
        }
        return mBmp;
    }

    /**
     * 图片压缩
     *
     * @param image 需要处理的图片
     * @return 返回处理完成的图片
     */
    private static Bitmap zoomImage(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // A bitmap narrower than MAX_WIDTH is returned as the same object; a width of exactly 400
        // still produces a new bitmap at scale 1.0.
        if (width < MAX_WIDTH) {
            return image;
        }
        float scaleWidth = 1.0f;
        if (width > MAX_WIDTH) {
            // For example, 800x600 gives a scale of 0.5; the same factor is used for height, so
            // the result is 400x300 with the aspect ratio kept.
            scaleWidth = (float) MAX_WIDTH / width;
        }
        float scaleHeight = scaleWidth;

        // 缩放图片动作矩阵
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 创建缩放后的图片
        Bitmap newbmp = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    /**
     * 保存图片到本地 /sdcard/testbmp 目录
     *
     * @param b   需要保存的图片
     * @param num 文件编号
     */
    private static void saveImg(Bitmap b, int num) {
        File path = new File("/sdcard/testbmp");
        File file = new File("/sdcard/testbmp/" + num + ".png");
        // Any existing file with this number is deleted and the directory created if absent. The
        // bitmap is then written as PNG at quality 100, and failures are only printed.
        if (file.exists()) {
            file.delete();
        }
        if (!path.exists()) {
            path.mkdirs();
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(path.getPath() + "/" + num + ".png");
            b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            log.info("saveBmp is here");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 彩色图转灰度图
     *
     * @param bm 需要转化的彩图
     * @return 灰度图
     */
    public static Bitmap toGrayscale(Bitmap bm) {
        // Draws the source through a saturation-0 colour filter onto a new RGB_565 bitmap of the
        // same size; createPrintBmp does not call it.
        int bmHeight = bm.getHeight();
        //建立一个相同大小的位图
        Bitmap mBitmap = Bitmap.createBitmap(bm.getWidth(), bmHeight, Bitmap.Config.RGB_565);
        //创建一个画布
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint();
        ColorMatrix mColorMatrix = new ColorMatrix();
        //0为黑白，1为彩色
        mColorMatrix.setSaturation(0);
        ColorMatrixColorFilter mMatrixFilter = new ColorMatrixColorFilter(mColorMatrix);
        mPaint.setColorFilter(mMatrixFilter);
        //通过画布以去饱和滤镜绘制原位图
        mCanvas.drawBitmap(bm, 0, 0, mPaint);
        //返回新图像
        return mBitmap;
    }
}
