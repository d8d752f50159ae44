/*
 * Turns an Android bitmap into one or more byte arrays of printer bitmap commands. Each public
 * method copies the image to RGB_565 and pads it to multiples of 8. cutImage then scales it,
 * thresholds it to two colours and slices it into horizontal strips of bounded area, padding each
 * strip again. Every strip becomes its own array: the bytes 0x1D 0x2A, a width and a height
 * counted in 8-dot bytes, optional zero padding, then the pixels column by column, eight rows per
 * byte with the top row in the high bit. The static bout stream is replaced for each strip and is
 * shared by both public methods.
 */
package com.dralero.mid.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dralero.mid.bean.PrintCmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BitMapHandle {
	/**
	 * Area limit in pixels: images up to this size are not sliced, and in the non-centred mode it
	 * also sets the strip height.
	 */
	private static int UNIT = 2000;

	//不打印的点（argb白色）
	private static int RGB_BLACK = 0xffffffff;
	//需打印的点（argb黑色）
	private static int RGB_WHITE = 0xff000000;
	
	private static ByteArrayOutputStream bout;
	
	//打印纸张默认宽度(384点)
	private static  int MAX_WIDTH = 384;

	/**
	 * 生成打印数据
	 * @param bitmap  	bitmap
	 * @param paperMode 纸宽
	 * @param destwidth 需要压缩的宽度
	 * @param destheight 需要压缩的高度
	 * @return 打印数据
	 */
	public static ArrayList<byte[]> createPrintBmp1(Bitmap bitmap,
                                                   int paperMode, int destwidth, int destheight) {
		// Works like createPrintBmp without centring: the image is stretched to destwidth by
		// destheight, and paperMode acts as a left margin in dots, rounded down to a multiple of
		// 8. For example, paperMode 96 with a 160x80 strip gives x 20 and y 10, a width byte of
		// 12+20=32, and 8*10*12=960 zero bytes, which is 96 blank columns of 10 bytes each.
		ArrayList<byte[]> printData = null;
		Bitmap b = imAdd(bitmap.copy(Bitmap.Config.RGB_565, true));
		// Passing -1 as the mode makes cutImage use the smaller 1000-pixel strip size.
		Bitmap[] bitmaps = cutImage(b,
				-1, destwidth, destheight);
		printData = new ArrayList<byte[]>();
		for (int k = 0; k < bitmaps.length; k++) {
			bout = new ByteArrayOutputStream();
			int width = bitmaps[k].getWidth(); // 位图宽度
			int height = bitmaps[k].getHeight(); // 位图高度
			byte x = (byte) (width / 8); // 打印宽度（单位：字节）
			System.out.println("byte x = " + x);
			byte y = (byte) (height / 8); // 打印高度（单位：字节）
			System.out.println("byte y = " + y);
			int flag = x % 2 == 0 ? 0 : 1; // 判断打印宽度是否为偶数
			
			bout.write(0x1D);
			bout.write(0x2A);
			
			bout.write((byte) ((paperMode / 8 + x) & 0xff));
			
			bout.write((byte) (y & 0xff));
			try {
				int tempLen = 8 * y * (paperMode / 8);
				System.out.println("templen :" + tempLen);
				bout.write(new byte[tempLen]); // 补空
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Each column emits height/8 bytes with the top row in bit 7. Height is a multiple of
			// 8 here because cutImage pads every strip, so no bits are left in val when a column
			// ends.
			for (int col = 0; col < width; col++) {
				int val = 0;
				int mask = 128;
				for (int row = 0; row < height; row++) {
					int pixel = bitmaps[k].getPixel(col, row);
					// 获取RGB分量值通过位运算
					int[] rgb = { (pixel & 0x00FF0000) >> 16, (pixel & 0x0000FF00) >> 8,
							pixel & 0x000000FF };
					// 需打印的点置位
					if (pixel == RGB_WHITE) {
						// Pixels equal to opaque black, the value held in RGB_WHITE, are the
						// printed dots.
						val += mask;
					}

					mask >>= 1;

					// 每8行输出一个字节
					if (mask == 0) {
						bout.write((byte) (val & 0xff));
						val = 0;
						mask = 128;
					}
				}

			}
			// The list keeps the strips in top-to-bottom order.
			printData.add(bout.toByteArray());
			try {
				bout.flush();
				bout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} // end of for - 因为有可能生成多张图片执行打印
		return printData;
	}

	/**
	 * 生成打印数据
	 * @param bitmap  	bitmap
	 * @param printMode	打印模式
	 * @return 打印数据
	 */
	public static ArrayList<byte[]> createPrintBmp(Bitmap bitmap,
                                                   int printMode) {
		// In the two centring modes the strip is placed in the middle of a 48-byte (384-dot) line;
		// in any other mode it starts at the left edge with no padding.
		ArrayList<byte[]> printData = null;
		Bitmap b = imAdd(bitmap.copy(Bitmap.Config.RGB_565, true));
		Bitmap[] bitmaps = cutImage(b,
				printMode,0,0);
		printData = new ArrayList<byte[]>();
		for (int k = 0; k < bitmaps.length; k++) {
			bout = new ByteArrayOutputStream();
			int width = bitmaps[k].getWidth(); // 位图宽度
			int height = bitmaps[k].getHeight(); // 位图高度
			byte x = (byte) (width / 8); // 打印宽度（单位：字节）
			System.out.println("byte x = " + x);
			byte y = (byte) (height / 8); // 打印高度（单位：字节）
			System.out.println("byte y = " + y);
			int flag = x % 2 == 0 ? 0 : 1; // 判断打印宽度是否为偶数
			bout.write(0x1D);
			bout.write(0x2A);
			//居中模式下宽度包含左侧留白
			if (printMode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printMode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER) {
				if (flag != 0) { // 奇数（加1特殊处理）
					// The header width is the left gap of (48-x)/2 bytes plus x, which comes to
					// half of x rounded up plus 24. For x 21 (168 dots) that is 11+24=35 bytes, or
					// 280 columns.
					bout.write((byte) ((((x + 1) / 2) + 24) & 0xff));
				} else { // 偶数
					bout.write((byte) (((x / 2) + 24) & 0xff));
				}
			} else {
				bout.write((byte) (x & 0xff));
			}
			
			bout.write((byte) (y & 0xff));
			//居中模式下左侧补空
			if (printMode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printMode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER) {
				try {
					// The left gap is 4*(48-x) columns of y bytes each. For x 21 and y 5 that is
					// 4*5*27=540 bytes, which is 108 columns, equal to (384-168)/2.
					int tempLen = 4 * y * (48 - x);
					System.out.println("templen :" + tempLen);
					bout.write(new byte[tempLen]); // 补空
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			for (int col = 0; col < width; col++) {
				int val = 0;
				int mask = 128;
				for (int row = 0; row < height; row++) {
					int pixel = bitmaps[k].getPixel(col, row);
					// 获取RGB分量值通过位运算
					int[] rgb = { (pixel & 0x00FF0000) >> 16, (pixel & 0x0000FF00) >> 8,
							pixel & 0x000000FF };
					// 需打印的点置位
					if (pixel == RGB_WHITE) {
						val += mask;
					}

					mask >>= 1;

					// 每8行输出一个字节
					if (mask == 0) {
						bout.write((byte) (val & 0xff));
						val = 0;
						mask = 128;
					}
				}

			}

			if (printMode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER
					|| printMode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER) {
				// An odd x makes the header width half a byte (4 columns) wider than the gap plus
				// the image, so 4*y zero bytes fill that tail. For x 21 and y 5: 540+840+20=1400,
				// which equals 35*8*5.
				if (flag != 0) {
					try {
						int tempLen = 4 * y;
						System.out.println("templen :" + tempLen);
						bout.write(new byte[tempLen]); // 补空
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			printData.add(bout.toByteArray());
			try {
				bout.flush();
				bout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} // end of for - 因为有可能生成多张图片执行打印
		return printData;
	}

	/**
	 * 对图片分隔，返回图片数组
	 * 
	 * @param src
	 *            位图
	 * @param printMode
	 *            打印模式
	 * @param destwidth
	 *            需要压缩的宽度
	 * @param destHeight
	 *            需要压缩的高度
	 * @return Bitmap[]
	 */
	private static Bitmap[] cutImage(Bitmap src, int printMode,int destwidth,int destHeight) {
		// Scaling and thresholding happen before slicing, so slicing works on the final dot image.
		Bitmap destbmp = convertImage(src,destwidth,destHeight);
		int w = destbmp.getWidth(); // 位图宽度
		int h = destbmp.getHeight(); // 位图高度

		// Images of at most 2000 pixels are returned unsliced, padded to multiples of 8.
		if (w * h <= UNIT)
			return new Bitmap[] { imAdd(destbmp) };

		int calHeight;
		if (printMode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER ||
				printMode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER || printMode == -1) {
			// Integer division truncates before the multiply. A width of 384 gives 1000/384=2, so
			// 16-row strips; in the other branch 2000/384=5 gives 40-row strips.
			calHeight = 1000 / w * 8; // (每块约1000像素，高度按8行取整)
		} else {
			calHeight = UNIT / w * 8; // (每块约2000像素，高度按8行取整)
		}
		System.out.println("piece" + calHeight + "height" + h);
		int[] height = null; // 定义每张图片高度的数组

		// Every strip has the full height except the last, which takes the remainder: h 100 with
		// calHeight 40 gives 40, 40, 20.
		boolean b1 = h % calHeight == 0 ? true : false;
		if (b1) {
			height = new int[h / calHeight];
		} else {
			height = new int[h / calHeight + 1];
		}
		for (int i = 0, l = height.length; i < l; i++) {
			if (i != l - 1) {
				height[i] = calHeight;
			} else {
				height[i] = b1 ? calHeight : (h % calHeight);
			}
		}

		Bitmap[] rbt = new Bitmap[height.length]; // 切割后的图片数组
		int temp = 0;
		// 切割图片
		for (int i = 0, len = height.length; i < len; i++) {
			Bitmap bmp = Bitmap.createBitmap(destbmp, 0, temp, w,
					height[i]);
			System.out.println("height[+"+i+"]:"+height[i]);
			// Each strip is padded on its own, so a 20-row last strip grows to 24 rows, with
			// unprinted white in the added rows.
			bmp = imAdd(bmp);
			temp = temp + height[i]; // 下个图片的上偏移量
			rbt[i] = bmp;

		}

		return rbt;
	}

	/**
	 * 图片转换
	 * 
	 * @param src
	 * @return
	 */
	private static Bitmap convertImage(Bitmap src,int destwidth,int destheight) {
			/* 图片压缩处理 */
		Bitmap bm;
		//压缩到指定宽高
		if(destwidth ==0&& destheight==0){
			// When both sizes are zero the image is fitted to MAX_WIDTH keeping its aspect ratio;
			// otherwise it is stretched to the exact size given.
			bm = zoomImage(src);
		} else {
			bm =zoomImage1(src,destwidth,destheight);
		}

		int width = bm.getWidth();
		int height = bm.getHeight();
		//按蓝色分量二值处理成单色
		for (int y = 0; y < width; y++) {
			for (int j = 0; j < height; j++) {
				int color = bm.getPixel(y, j);
				int r = color >> 16 & 0x000000FF;
				int g = color >> 8 & 0x000000FF;

				// Only the blue channel is tested. Blue of 128 or more becomes opaque white, which
				// is not printed; anything lower becomes opaque black, which is printed.
				if((color&0x00FF) >= 128){
					bm.setPixel(y, j, RGB_BLACK); // set color
				} else {
					bm.setPixel(y, j, RGB_WHITE); // set color
				}
			}
		}
		return bm;
	}

	/**
	 * 位图宽不足8个点进行补位 高度不足8个点进行补位
	 * 
	 * @param bp
	 * @return
	 */
	private static Bitmap imAdd(Bitmap bp) {
		int w = bp.getWidth();
		int h = bp.getHeight();
		//宽高均为8的倍数时无需补位
		if(w%8 ==0 && h%8==0){
			// Returns the same object, not a copy, when no padding is needed.
			return bp;
		}

		// Rounds each side up to the next multiple of 8, so 170x45 becomes 176x48.
		int dw = 0,dh=0;
		if(w%8 !=0){
			dw = w+(8-w%8);
		} else {
			dw=w;
		}

		if(h%8 !=0){
			dh = h+(8-h%8);
		} else {
			dh=h;
		}

		Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.RGB_565);
		int color;
		for (int i = 0; i < dw; i++) {
			for (int j = 0; j < dh; j++) {
				if (i < w && j < h) {

					color = bp.getPixel(i, j);
				} else {
					// Added border pixels are set to opaque white, which encodes as unprinted
					// dots.
					color = RGB_BLACK;
				}

				bitmap.setPixel(i, j, color);
			}
		}

		return bitmap;
	}

	/**
	 * 图片缩放，宽度小于MAX_WIDTH则直接返回；宽度大于MAX_WIDTH则等比缩小到MAX_WIDTH
	 * 
	 */
	private static Bitmap zoomImage(Bitmap bitmap) {
		float scaleWidth = 1.0f;

		// 获取这个图片的宽和高
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// Narrower images are returned as they are, and a width of exactly 384 keeps a scale of
		// 1.0. Wider images shrink uniformly, so 768x1000 becomes 384x500.
		if (w < MAX_WIDTH) {
			return bitmap;
		} else if (w > MAX_WIDTH) { //缩小
			// 计算缩放比例
			scaleWidth = ((float) MAX_WIDTH) / w;
		}

		// 创建操作图片是用的matrix对象
		Matrix matrix = new Matrix();

		// 缩放图片动作（等比）
		matrix.postScale(scaleWidth, scaleWidth);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

	}

	/**
	 * 图片缩放，给定宽高按照给定的缩放
	 */
	private static Bitmap zoomImage1(Bitmap bitmap, int destwidth, int destheight) {
		// 获取这个图片的宽和高
		float scaleWidth = 1.0f;
		// Width and height are scaled independently, so the result takes the proportions of
		// destwidth and destheight rather than those of the source.
		float scaleHeight = 1.0f;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		System.out.println("destwidth:"+destwidth+",width:"+w);
		System.out.println("destheight:"+destheight+",height:"+h);

			// 计算缩放比例
			scaleWidth = ((float) destwidth) / w;
			scaleHeight = ((float) destheight)/h;

		// 创建操作图片是用的matrix对象
		Matrix matrix = new Matrix();

		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

	}

	/**
	 * Writes the bitmap as a PNG named after flag in a fixed external-storage directory. It first
	 * deletes an older file of that name and creates the directory if needed; failures are only
	 * printed.
	 */
	private static void saveImg(Bitmap destbmp, int flag) {
		File save;// 保存为文件，后缀为.png

		File path = new File("/sdcard/testbmp");
		save = new File("/sdcard/testbmp/" + flag + ".png");
		if (save.exists()) {
			save.delete();
		}
		if (!path.exists()) {
			path.mkdirs();
		}

		// 生成文件
		try {
			FileOutputStream out;
			out = new FileOutputStream(path.getPath() + "/" + flag + ".png");
			destbmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("saveBmp is here");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
