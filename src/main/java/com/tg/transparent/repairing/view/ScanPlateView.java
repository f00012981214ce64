/*
 * Draws the scanner overlay each frame from a frame rectangle recomputed from the display size. It
 * masks the area around that rectangle, then either paints a result bitmap inside it or draws
 * corner brackets, a hint line and candidate points. drawViewfinder and drawResultBitmap switch
 * between these two modes by clearing or setting resultBitmap and invalidating. Points passed to
 * addPossibleResultPoint collect in a set that onDraw swaps for a fresh one. Each batch is drawn
 * at full size, then kept as lastPoints and drawn smaller and faded on the next frame.
 */
package com.tg.transparent.repairing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.ResultPoint;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.utils.DensityUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the result points.
 */
@SuppressLint("DrawAllocation") 
public final class ScanPlateView extends View {

	/**
	 * Static, so every instance uses the density read by the most recently constructed one.
	 */
	private static float density; // 屏幕密度
	private Point screenSize;

	private final int maskColor;
	private final int resultColor;
	private final int possiblePointColor;
	private final int borderColor;
	private int cornerLength;
	private Paint paint;//画笔工具
	private Bitmap resultBitmap;
	/**
	 * Set on the first draw, so frameTop keeps only that first frame's top.
	 */
	boolean framingInitialized; // 初始化
	private int frameTop;
	private Collection<ResultPoint> possiblePoints;
	private Collection<ResultPoint> lastPoints;
	private Context context;

	// This constructor is used when the class is built from an XML resource.
	public ScanPlateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;

		// 这里设置扫描框四个角的长度 20dp
		cornerLength = (int) (20 * density);

		// 初始化工具类
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		possiblePointColor = resources.getColor(R.color.possible_result_points);
		borderColor = resources.getColor(R.color.scaner_rect_border);

		possiblePoints = new HashSet<ResultPoint>(5);
	}
	/**
	 * 根据当前屏幕分辨率设置扫描框的大小, 宽高比为440:140
	 */
	private Rect getFramingRect() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screen = new Point();
		//获取屏幕分辨率
		display.getSize(screen);
		screenSize = screen;
		// 根据手机的分辨率从将扫描框的宽度拆分出来
		int width = computeFrameWidth(screenSize.x, 240, 1200);
		// 设置扫描框相对于宽度的比例参数
		int height = width*140/440;
		// Width is 7/8 of the screen width, clamped to 240..1200: 1080 gives 945, 240 gives 210
		// raised to 240, and 1600 gives 1400 cut to 1200. Height is 945 * 140 / 440 = 300 after
		// integer division.
		LogUtil.d("width "+width);
		LogUtil.d("height "+height);
		int leftOffset = (screenSize.x - width) / 2;
		// Centred on both axes and then raised by 50 dp: a 1080 x 1920 screen with a 945 x 300
		// frame gives left 67 and top 810 minus 50 dp.
		int topOffset = (screenSize.y - height) / 2-DensityUtils.dp2px(context, 50);
		return new Rect(leftOffset, topOffset, leftOffset + width, topOffset
				+ height);
	}
	
	private static int computeFrameWidth(int screenWidth,
			int minSize, int maxSize) {
		int width = screenWidth * 7 / 8;
		if (width < minSize) {
			width = minSize;
		} else if (width > maxSize) {
			width = maxSize;
		}
		return width;
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		if (frame == null) {
			return;
		}
		if (!framingInitialized) {
			framingInitialized = true;
			frameTop = frame.top;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		// 画一层阴影
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The paint uses resultColor while a result bitmap is shown and maskColor otherwise. Four
		// strips cover everything outside the frame, and the +1 offsets leave the frame's right
		// and bottom edge pixels unmasked.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			// Alpha is reset first, so the bitmap is drawn opaque whatever alpha the mask colour
			// left on the paint.
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// 画扫描框四个角, cornerLength为每一条边的长度, 10为线段的宽度
			paint.setColor(borderColor);
			// Each corner is two 10 px bars of length cornerLength, drawn inside the frame edges.
			canvas.drawRect(frame.left, frame.top, 
					frame.left+ cornerLength, frame.top + 10, paint);
			canvas.drawRect(frame.left, frame.top, 
					frame.left + 10, frame.top+ cornerLength, paint);

			canvas.drawRect(frame.right - cornerLength,
					frame.top, frame.right, frame.top + 10,
					paint);
			canvas.drawRect(frame.right - 10,
					frame.top, frame.right, frame.top+ cornerLength, paint);

			canvas.drawRect(frame.left, frame.bottom - 10,
					frame.left + cornerLength, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - cornerLength,
					frame.left + 10, frame.bottom, paint);

			canvas.drawRect(frame.right - cornerLength,
					frame.bottom - 10, frame.right, frame.bottom,
					paint);
			canvas.drawRect(frame.right - 10, frame.bottom
					- cornerLength, frame.right, frame.bottom, paint);

			// 添加文字提示
			paint.setColor(Color.WHITE);
			paint.setTextSize(16 * density);
			// setColor resets alpha, so the 0x40 alpha has to be set after it to make the hint
			// translucent.
			paint.setAlpha(0x40);
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			// The hint is centred across the whole canvas by its measured width, with its baseline
			// 50 dp below the frame.
			String text = getResources().getString(
					R.string.scan_plate_text);
			// 水平居中显示在扫描框下方
			canvas.drawText(text,
					(width - (int) (paint.measureText(text, 0, text.length())))
							/ 2, frame.bottom + (50 * density), paint);

			// Both collections are captured before possiblePoints is replaced, so points added
			// after the swap go into the new set and appear on the next frame.
			Collection<ResultPoint> currentPossible = possiblePoints;
			Collection<ResultPoint> currentLast = lastPoints;
			// With no new points, the previous batch is still drawn faded this frame and then
			// dropped.
			if (currentPossible.isEmpty()) {
				lastPoints = null;
			} else {
				possiblePoints = new HashSet<ResultPoint>(5);
				lastPoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(possiblePointColor);
				for (ResultPoint point : currentPossible) {
					// Point coordinates are offsets from the frame's top-left corner.
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(127);
				paint.setColor(possiblePointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 3.0f, paint);
				}
			}
		}
	}

	/**
	 * 重置 扫描框
	 */
	public void drawViewfinder() {
		// Clearing the bitmap puts onDraw back into bracket-and-points mode.
		resultBitmap = null;
		invalidate();
	}

	/**
	 * 在扫描框上显示结果图像
	 */
	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}

	/**
	 * 添加一个可能的结果点
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		// Points are only collected here; they show on the next onDraw, which this method does not
		// request.
		possiblePoints.add(point);
	}

}
