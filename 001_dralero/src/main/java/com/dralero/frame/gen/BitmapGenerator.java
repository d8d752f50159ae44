/*
 * Composes text lines and scaled images onto one ARGB_8888 bitmap, then optionally rotates it. The
 * setters and add methods only record settings and return the generator, so calls chain. Nothing
 * is drawn until build, which paints every text item, then every image item, each in insertion
 * order, so images cover any text they overlap.
 */
package com.dralero.frame.gen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 将文字和图片绘制到一张位图上。
 */
public class BitmapGenerator {

	private Context context;
	private List<TextItem> textItems;
	private List<ImageItem> imageItems;
	/**
	 * Width and height stay 0 until setSize, and Bitmap.createBitmap rejects a width or height of
	 * 0 with IllegalArgumentException.
	 */
	private int width;
	private int height;
	/**
	 * Degrees passed to Matrix.postRotate; 0 skips the rotation step.
	 */
	private int rotation;

	public BitmapGenerator(Context context) {
		this.context = context;
		this.textItems = new ArrayList<TextItem>();
		this.imageItems = new ArrayList<ImageItem>();
	}

	public Bitmap build() {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		for (TextItem item : textItems) {
			// A fresh default Paint per item, so text is drawn in the default black; y is the text
			// baseline, not its top.
			Paint paint = new Paint();
			paint.setTextSize(item.textSize);
			canvas.drawText(item.text, item.x, item.y, paint);
		}

		for (ImageItem item : imageItems) {
			canvas.drawBitmap(item.bitmap, item.x, item.y, null);
		}

		canvas.save();
		canvas.restore();

		if (rotation != 0) {
			Bitmap origBitmap = bitmap;
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			// The result takes the rotated bounding box, so 90 degrees on a 200x100 bitmap yields
			// 100x200.
			bitmap = Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(), origBitmap.getHeight(), matrix, true);
		}

		return bitmap;
	}

	public BitmapGenerator setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public BitmapGenerator setRotation(int rotation) {
		this.rotation = rotation;
		return this;
	}

	public BitmapGenerator addText(TextItem textItem) {
		this.textItems.add(textItem);
		return this;
	}

	public BitmapGenerator addImage(ImageItem item) {
		this.imageItems.add(item);
		return this;
	}

	public final static class TextItem {
		private int x;
		private int y;
		private int textSize;
		private String text;

		public TextItem(int x, int y, int textSize, String text) {
			this.x = x;
			this.y = y;
			this.textSize = textSize;
			this.text = text;
		}
	}

	public final static class ImageItem {
		private int x;
		private int y;
		private Bitmap bitmap;

		public ImageItem(int x, int y, int w, int h, Bitmap bitmap) {
			Matrix matrix = new Matrix();
			// Scales the source to exactly w by h once, at construction: a 100x50 bitmap with
			// w=200 and h=100 gets factors 2.0 and 2.0.
			matrix.postScale(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
			this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			this.x = x;
			this.y = y;
		}
	}
}
