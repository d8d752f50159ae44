/*
 * Draws finger strokes onto an off-screen bitmap and saves that bitmap as a PNG. onSizeChanged
 * creates the bitmap and its canvas, and onTouchEvent builds the current stroke in path and
 * commits it to the bitmap when the finger lifts. onDraw paints the bitmap and then the stroke
 * still in progress. reset clears the bitmap and the signed flag.
 */
package com.taldalin.hybrid.android.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taldalin.hybrid.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 签字板：手指划过处画出笔迹，saveBiography把签字存为PNG（没有签字时不写文件）。
 */
public class SignatureView extends View {

	/** 1:可以签字 0:不接受笔迹 */
	private int canvasCode = 1;
	/**
	 * Set only when a stroke is committed on ACTION_UP, so a touch that is still in progress does
	 * not count as a signature.
	 */
	private boolean signed = false;
	private Bitmap cacheBitmap = null;
	private Canvas cacheCanvas = null;
	private Path path = new Path();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX;
	private float lastY;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		setBackgroundColor(Color.WHITE);
	}

	public void setCanvasCode(int canvasCode) {
		this.canvasCode = canvasCode;
	}

	/**
	 * 清除签字
	 */
	public void reset() {
		path.reset();
		if (cacheCanvas != null) {
			cacheCanvas.drawColor(Color.WHITE);
		}
		signed = false;
		invalidate();
	}

	/**
	 * 把签字存入文件，没有签字时不写
	 */
	public void saveBiography(String fileName) {
		if (!signed) {
			return;
		}
		try {
			File file = new File(fileName);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Writes the whole view-sized bitmap, white background included; PNG is lossless, so
			// the quality value 100 has no effect.
			cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			LogUtil.e("SignatureView", "保存签字失败:" + e.getMessage());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		// The new bitmap is filled white and the old one is drawn at its top-left corner, so
		// strokes survive a resize; any part beyond the new size is cut off.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		cacheBitmap = bitmap;
		cacheCanvas = canvas;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false so touches are not consumed while signing is off, or before the view has a
		// size and therefore a canvas.
		if (canvasCode != 1 || cacheCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move adds a quadratic curve that uses the previous point as control and the
			// midpoint as end, which smooths the line. For example, last (0,0) and now (10,4) end
			// the segment at (5,2).
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			cacheCanvas.drawPath(path, paint);
			path.reset();
			signed = true;
			break;
		default:
			return true;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}
}
