/*
 * Shows a still image full-width on screen and lets the user draw green freehand lines, ellipses
 * or rectangles over it, with undo and redo, then writes the result back to the same file path.
 * The image is scaled into sourceBitmap, and strokes are painted onto a copy of it, drawBitmap,
 * through the shared canvas and paint. Each finished stroke or shape is kept as a StrokeItem in
 * drawnItems. Undo clears the canvas back to sourceBitmap and replays the remaining items. Saving
 * runs on a worker thread and reports back through saveHandler, which returns the file path as the
 * activity result.
 */
package com.tg.transparent.repairing.activity.find;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FingerDrawActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private ImageView imageView;

	private Bitmap drawBitmap;
	private Bitmap sourceBitmap;
	private Canvas canvas;

	/**
	 * Stack of strokes currently on the canvas, in draw order; undo replays every entry after
	 * resetting the canvas, so order matters.
	 */
	private ArrayList<StrokeItem> drawnItems; //涂鸦笔画集合
	/**
	 * Redo stack: undo pushes onto its end and redo pops from its end.
	 */
	private ArrayList<StrokeItem> undoneItems;

	private Paint paint;

	private Paint bitmapPaint;

	private Path currentPath; //当前操作的笔画

	/**
	 * Ratio from the decoded image width to the screen width, used to fit the image to the screen.
	 */
	private float scale;

	private float screenWidth;

	private float scaledHeight;

	private String imagePath;

	private int drawMode = 1; //绘画模式：0-画线，1-画圆，2-画矩形

	private ImageView titleLeftView;

	private ImageView titleRightView;

	private TextView titleTextView;

	/**
	 * Size of the image before fitting to the screen; saveBitmap scales drawBitmap back to this
	 * size so the saved file keeps its dimensions.
	 */
	private int bitmapWidth;

	private int bitmapHeight;

	private ImageView undoButton;

	private ImageView redoButton;

	private ImageView lineButton;

	private ImageView circleButton;

	private ImageView rectButton;
	private LoadingDialog loadingDialog;

	/**
	 * Created on the UI thread, so SaveThread's messages are handled there: 0 means the save
	 * succeeded and the edited path is returned to the caller, 1 means it failed and a tip is
	 * shown.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dissmissDialog();
				ToolUtils.showTip(FingerDrawActivity.this, R.string.save_fail);
				break;
			case 0:
				Intent data = new Intent();
				data.putExtra("edited_img", imagePath);
				setResult(RESULT_OK, data);
				dissmissDialog();
				finish();

				break;
			default:
				break;
			}
		}
	};
	private StrokeItem currentItem;
	/**
	 * Freehand mode moves these along with the finger; circle and rectangle modes leave them at
	 * the touch-down point, so the shape spans from where the finger went down to where it is now.
	 */
	private float lastX;
	private float lastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finger_draw);

		titleLeftView = (ImageView) findViewById(R.id.iv_inner_title_left);
		titleLeftView.setOnClickListener(this);
		titleLeftView.setImageResource(R.drawable.title_cancel);
		titleRightView = (ImageView) findViewById(R.id.iv_set_title_right);
		titleRightView.setVisibility(View.VISIBLE);
		titleRightView.setImageResource(R.drawable.title_sure);
		titleRightView.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.tv_inner_title_center);
		titleTextView.setText(R.string.title_edit_img);

		imagePath = getIntent().getStringExtra("edit_img");

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); // 获取屏幕的宽
		screenWidth = wm.getDefaultDisplay().getWidth();

		Bitmap bitmap = ToolUtils.getDiskBitmap(imagePath);

		imageView = (ImageView) findViewById(R.id.image);
		imageView.setOnTouchListener(this);

		drawnItems = new ArrayList<StrokeItem>();
		undoneItems = new ArrayList<StrokeItem>();

		undoButton = (ImageView) findViewById(R.id.undo);
		undoButton.setOnClickListener(this);
		redoButton = (ImageView) findViewById(R.id.redo);
		redoButton.setOnClickListener(this);

		lineButton = (ImageView) findViewById(R.id.btn_line);
		lineButton.setOnClickListener(this);
		circleButton = (ImageView) findViewById(R.id.btn_circle);
		circleButton.setOnClickListener(this);
		rectButton = (ImageView) findViewById(R.id.btn_rect);
		rectButton.setOnClickListener(this);

		updateModeButtons();

		// Example: on a 1080 px wide screen, a 2160x1440 image gives scale 0.5 and scaledHeight
		// 720, so the canvas is 1080x720.
		if (null != bitmap) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			scale = screenWidth / bitmap.getWidth();
			scaledHeight = scale * bitmap.getHeight();
			sourceBitmap = ToolUtils.zoomBitmap(bitmap, screenWidth, scaledHeight);
			setupBitmap();
		}
	}

	/**
	 * Number of preview shapes drawn during the current circle or rectangle gesture; when above
	 * zero, the previous preview is on top of drawnItems and must be replaced.
	 */
	int shapeCount = 0;

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture gets a fresh Path and StrokeItem, so earlier items keep their own
			// geometry.
			currentPath = new Path();
			currentItem = new StrokeItem();
			currentItem.path = currentPath;
			currentItem.paint = paint;
			beginStroke(x, y);
			imageView.invalidate();
			if (drawMode == 1) {
				shapeCount = 0;
			} else if (drawMode == 2) {
				shapeCount = 0;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (drawMode == 0) {
				drawFreehand(x, y);
			} else if (drawMode == 1) {
				drawCircle(x, y);
			} else if (drawMode == 2) {
				drawRect(x, y);
			}
			imageView.invalidate();
			break;
		// Freehand strokes are only stored when the finger lifts; shapes were already pushed onto
		// drawnItems during the moves, so here only the counter is reset.
		case MotionEvent.ACTION_UP:
			if (drawMode == 0) {
				finishStroke();
			} else if (drawMode == 1) {
				shapeCount = 0;
			} else if (drawMode == 2) {
				shapeCount = 0;
			}
			imageView.invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_inner_title_left:
			finish();
			break;

		case R.id.iv_set_title_right:
			// drawBitmap stays null if the image could not be loaded, and then saving does
			// nothing.
			if (null != drawBitmap) {
				showDialog(null);
				new SaveThread().start();
			}
			break;

		case R.id.undo:
			undo();
			break;
		case R.id.redo:
			redo();
			break;

		case R.id.btn_line:
			drawMode = 0;
			updateModeButtons();
			break;
		case R.id.btn_circle:
			drawMode = 1;
			updateModeButtons();
			break;
		case R.id.btn_rect:
			drawMode = 2;
			updateModeButtons();
			break;
		default:
			break;
		}
	}

	public void showDialog(String msg) {
		loadingDialog = LoadingDialog.getInstance(FingerDrawActivity.this, msg);
		loadingDialog.show();
	}

	public void dissmissDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	class SaveThread extends Thread {
		@Override
		public void run() {
			super.run();
			// saveBitmap returns null on any file error, which selects the failure message.
			if (saveBitmap(imagePath) != null) {
				saveHandler.sendEmptyMessage(0);
			} else {
				saveHandler.sendEmptyMessage(1);
			}
		}
	}

	private void updateModeButtons() {
		circleButton.setBackground(getResources().getDrawable(R.drawable.bg_white_circle));
		rectButton.setBackground(getResources().getDrawable(R.drawable.bg_white_circle));
		lineButton.setBackground(getResources().getDrawable(R.drawable.bg_white_circle));

		if (drawMode == 0) {
			lineButton.setBackground(getResources().getDrawable(R.drawable.bg_theme_circle));
		} else if (drawMode == 1) {
			circleButton.setBackground(getResources().getDrawable(R.drawable.bg_theme_circle));

		} else if (drawMode == 2) {
			rectButton.setBackground(getResources().getDrawable(R.drawable.bg_theme_circle));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Display display = getWindowManager().getDefaultDisplay();
			float SCREEN_WIDTH = (float) display.getWidth();
			int SCREEN_HEIGHT = display.getHeight();

			ContentResolver resolver = getContentResolver();
			/** 得到图片的原始大小 */
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				sourceBitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri), null, opts); // 此时返回的bitmap为null

				/** 计算图片的缩放值 */
				int scaleHeight = (int) Math.ceil((float) opts.outHeight / (float) SCREEN_HEIGHT);
				int scaleWidth = (int) Math.ceil((float) opts.outWidth / SCREEN_WIDTH);
				// The sample size changes only when the image is larger than the screen in both
				// directions. Example: a 4000x3000 image on a 1080x1920 screen gives ceil(3.70)=4
				// and ceil(1.56)=2, so the image is decoded at a quarter size.
				if (scaleHeight > 1 && scaleWidth > 1) {
					if (scaleHeight > scaleWidth) {
						opts.inSampleSize = scaleHeight;
					} else {
						opts.inSampleSize = scaleWidth;
					}
				}
				opts.inJustDecodeBounds = false;
				sourceBitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri), null, opts);
				// Taken from the sampled decode, before any zoom below, so saving writes at this
				// size.
				bitmapWidth = sourceBitmap.getWidth();
				bitmapHeight = sourceBitmap.getHeight();

				// Wider images get a canvas of screen width with proportional height. The source
				// is scaled to that size first, since initCanvas draws it unscaled.
				if (sourceBitmap.getWidth() > SCREEN_WIDTH) {
					sourceBitmap = ToolUtils.zoomBitmap(sourceBitmap, SCREEN_WIDTH,
							SCREEN_WIDTH / sourceBitmap.getWidth() * sourceBitmap.getHeight());
					drawBitmap = Bitmap.createBitmap((int) SCREEN_WIDTH,
							(int) (SCREEN_WIDTH / sourceBitmap.getWidth() * sourceBitmap.getHeight()),
							sourceBitmap.getConfig());
				} else {
					drawBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
							sourceBitmap.getConfig());
				}
				initCanvas();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	private void setupBitmap() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		// initCanvas needs drawBitmap and sourceBitmap set first; it paints the already-fitted
		// source onto this new bitmap.
		drawBitmap = Bitmap.createBitmap((int) screenWidth, (int) scaledHeight, sourceBitmap.getConfig());
		initCanvas();
	}

	/**
	 * 撤销上一个涂鸦操作
	 */
	public void undo() {
		// Rebuilds the canvas rather than erasing the last stroke: the fitted source is redrawn,
		// and then every remaining item is drawn again in order.
		if (drawnItems != null && drawnItems.size() > 0) {
			initCanvas();
			StrokeItem strokeItem = drawnItems.get(drawnItems.size() - 1);
			undoneItems.add(strokeItem);
			drawnItems.remove(drawnItems.size() - 1);
			for (StrokeItem item : drawnItems) {
				canvas.drawPath(item.path, item.paint);
			}
			imageView.invalidate();
		}
	}

	/**
	 * 重做被撤销的涂鸦操作
	 */
	public void redo() {
		// Only the restored stroke needs drawing, since everything else is already on the canvas.
		if (undoneItems.size() > 0) {
			StrokeItem strokeItem = undoneItems.get(undoneItems.size() - 1);
			drawnItems.add(strokeItem);
			canvas.drawPath(strokeItem.path, strokeItem.paint);
			undoneItems.remove(undoneItems.size() - 1);
			imageView.invalidate();
		}
	}

	/**
	 * 清除所有涂鸦笔画
	 */
	public void removeAllPaint() {
		initCanvas();
		drawnItems.clear();
		undoneItems.clear();
		imageView.invalidate();
	}

	/**
	 * 保存涂鸦后的图片
	 * @param picturePath 要保存的图片地址
	 * @return 图片地址
	 */
	public String saveBitmap(String picturePath) {
		try {
			// Scales the screen-sized drawing back to the stored image size before compressing and
			// writing it as PNG over the given path.
			Bitmap savedBitmap = ToolUtils.zoomBitmap(drawBitmap, bitmapWidth, bitmapHeight);
			savedBitmap = ToolUtils.compressImage(savedBitmap);

			FileOutputStream fos;
			fos = new FileOutputStream(picturePath);
			savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return picturePath;

	}

	

	private void beginStroke(float x, float y) {
		currentPath.reset();
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	private void drawFreehand(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Movements under 4 px on both axes are ignored. The quadratic segment runs to the
		// midpoint of the last and current points to smooth the line, and the whole path is
		// redrawn onto the canvas each time.
		if (dx >= 4 || dy >= 4) {
			currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			currentPath.lineTo(lastX, lastY);
			canvas.drawPath(currentPath, paint);
		}
	}

	private void drawCircle(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= 4 || dy >= 4) {
			// Replaces the previous preview: undo repaints the canvas without it, and removing it
			// from undoneItems keeps that preview out of the redo stack.
			if (shapeCount > 0) {
				undo();
				undoneItems.remove(undoneItems.size() - 1);
			}
			RectF rectF = null;
			// Orders the corners so left<right and top<bottom. Example: anchor (100,50) and finger
			// (60,90) take the second branch, giving RectF(60,50,100,90).
			if (lastX > x && lastY > y) {
				rectF = new RectF((int) x, (int) y, (int) lastX, (int) lastY);
			} else if (lastX > x && lastY < y) {
				rectF = new RectF((int) x, (int) lastY, (int) lastX, (int) y);
			} else if (lastX < x && lastY > y) {
				rectF = new RectF((int) lastX, (int) y, (int) x, (int) lastY);
			} else {
				rectF = new RectF((int) lastX, (int) lastY, (int) x, (int) y);
			}

			currentPath.addArc(rectF, 0, 360);
			canvas.drawPath(currentPath, paint);
			// undo runs initCanvas, which creates a new currentPath and paint, so the item is
			// pointed at the objects actually used for this drawing.
			currentItem.path = currentPath;
			currentItem.paint = paint;
			drawnItems.add(currentItem);
			shapeCount++;
		}
	}

	private void drawRect(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= 4 || dy >= 4) {
			if (shapeCount > 0) {
				undo();
				undoneItems.remove(undoneItems.size() - 1);
			}
			RectF rectF = null;
			if (lastX > x && lastY > y) {
				rectF = new RectF((int) x, (int) y, (int) lastX, (int) lastY);
			} else if (lastX > x && lastY < y) {
				rectF = new RectF((int) x, (int) lastY, (int) lastX, (int) y);
			} else if (lastX < x && lastY > y) {
				rectF = new RectF((int) lastX, (int) y, (int) x, (int) lastY);
			} else {
				rectF = new RectF((int) lastX, (int) lastY, (int) x, (int) y);
			}
			// Same replacement and corner ordering as drawCircle, but adds a clockwise rectangle
			// instead of an ellipse.
			currentPath.addRect(rectF, Path.Direction.CW);
			canvas.drawPath(currentPath, paint);
			currentItem.path = currentPath;
			currentItem.paint = paint;
			drawnItems.add(currentItem);
			shapeCount++;
		}
	}

	private void finishStroke() {
		// currentPath is cleared here; the next ACTION_DOWN creates a new one before it is used.
		drawnItems.add(currentItem);
		currentPath = null;
	}

	/**
	 * 初始化画笔
	 */
	public void initCanvas() {
		// Resets all drawing state: a new canvas over drawBitmap with the fitted source drawn at
		// the origin, plus a new green 7 px stroke paint and an empty currentPath. Undo and
		// removeAllPaint depend on this to wipe strokes.
		canvas = new Canvas(drawBitmap);
		paint = new Paint();
		paint.setColor(Color.GREEN); // 设置默认的画笔颜色
		paint.setStrokeWidth(7f); // 设置默认笔触的宽度
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		Matrix matrix = new Matrix();
		canvas.drawBitmap(sourceBitmap, matrix, paint);
		imageView.setImageBitmap(drawBitmap);
		imageView.setOnTouchListener(this);
		currentPath = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

	}

	/**
	 * One undoable drawing step: the path and the paint it was drawn with.
	 */
	class StrokeItem {
		Path path;
		Paint paint;
	}

}
