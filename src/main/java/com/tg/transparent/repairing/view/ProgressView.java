/*
 * Draws an arc gauge: a background arc from startAngle across sweepAngle, then a second arc
 * covering progress percent of that sweep. When a non-zero percent text size is configured, it
 * also draws a label and unit centred in the view. The constructor reads styled attributes first
 * and then builds the three paints from them. onMeasure and onSizeChanged keep the drawing area
 * square, sized from the width. setProgress either stores a value and redraws at once, or starts a
 * ProgressAnimation that pushes interpolated values through the private setProgress(float) on each
 * frame, with the animating flag shared between them.
 */
package com.tg.transparent.repairing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tg.transparent.repairing.R;

public class ProgressView extends View {
	/**
	 * Percent of the sweep to fill, kept as a float so animation frames can hold fractions such as
	 * 37.5.
	 */
	private float progress;
	private int pendingIndex = -1;

	private Paint textPaint;
	private Paint progressPaint;
	private Paint backPaint;

	private int progressColor;
	private int backColor;
	private float percentTextSize;
	private float unitTextSize;
	private float startAngle;
	private float sweepAngle;
	RectF bounds = new RectF();
	/**
	 * textBaseline is fm.bottom + fm.top of the text paint; onDraw subtracts it to move the
	 * baseline down toward the vertical centre.
	 */
	float textWidth, textBaseline;
	private boolean withText = false;
	/**
	 * True from startAnimation until the animation reaches its last frame or is cancelled;
	 * setProgress reads it to clear a running animation before starting another.
	 */
	private boolean animating = false;
	/**文字内容*/
	private String ramText = "按住拍";
	private String unit = "";
	private float strokeWidth=0;
	/**
	 * 设置单位
	 * @param Msg
	 */
	public void setDanwei(String Msg) {
		if (!TextUtils.isEmpty(Msg)) {
			this.unit = Msg;
		}
	}
	/**
	 * 设置扫描内容
	 * @param msg
	 */
	public void setRamText(String msg){
		// Null or empty values are ignored, so this setter cannot clear the label; setDanwei
		// treats the unit the same way.
		if (!TextUtils.isEmpty(msg)) {
			this.ramText = msg;
		} 
	}
	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes must be read before initPaints, which copies the colours, stroke width and
		// text size into the paints.
		readAttributes(context, attrs);
		initPaints();
	}

	/**
	 * With no attributes, startAngle 160 gives a 200-degree default sweep.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleProgress);

		progressColor = typedArray.getColor(R.styleable.CircleProgress_progressColor,
				Color.rgb(10, 20, 220));
		backColor = typedArray.getColor(R.styleable.CircleProgress_backColor,
				Color.rgb(200, 200, 200));
		startAngle = typedArray.getFloat(R.styleable.CircleProgress_startAngle, 160);
		sweepAngle = typedArray.getFloat(R.styleable.CircleProgress_sweepAngle, 360 - startAngle);
		percentTextSize = typedArray.getDimension(R.styleable.CircleProgress_percentTextSize, 0);
		unitTextSize = typedArray.getDimension(R.styleable.CircleProgress_unitTextSize, 0);
		progress = typedArray.getInt(R.styleable.CircleProgress_progress, 0);
		strokeWidth = typedArray.getDimension(R.styleable.CircleProgress_strokeWidth, 0);
		// A missing or zero strokeWidth attribute falls back to the dimension resource.
		if (strokeWidth == 0) {
			strokeWidth = getResources().getDimension(
					R.dimen.strokeWidth);
		}
		// Text is drawn only when a non-zero percentTextSize was supplied.
		setWithText(percentTextSize != 0);
		typedArray.recycle();
	}

	private void initPaints() {
		progressPaint = new Paint();
		backPaint = new Paint();
		textPaint = new Paint();

		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(progressColor);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStrokeWidth(strokeWidth);

		backPaint.setAntiAlias(true);
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setColor(backColor);
		backPaint.setStrokeCap(Paint.Cap.ROUND);
		backPaint.setStrokeWidth(strokeWidth);

		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.GREEN);
		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextSize(percentTextSize);
		textWidth = textPaint.measureText((int) progress + "%");

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// fm.top is negative: with top -30 and bottom 8 this gives -22, so (w + 22) / 2 in onDraw
		// puts the baseline 11 px below the midpoint.
		textBaseline = fm.bottom + fm.top;
	}

	/**
	 * Return the current progress in percents in this {@link ProgressView}
	 *
	 * @return the current progress in percents
	 */
	public int getProgress() {
		// Rounds half up: 49.5 becomes 50 and 49.4 becomes 49.
		return (int) (this.progress + 0.5f);
	}

	/**
	 * Set the current progress in this {@link ProgressView}
	 *
	 * @param progress
	 *            the progress in percents
	 */
	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	/**
	 * Per-frame path for ProgressAnimation; unlike the public setter it skips the negative check
	 * and the animating logic.
	 */
	private void setProgress(float progress) {
		this.progress = progress;
		textWidth = textPaint.measureText((int) progress + "%");
		invalidate();
	}

	/**
	 * Set the current progress in this {@link ProgressView}
	 *
	 * @param progress
	 *            the progress in percents
	 * @param animate
	 *            weather to increment from current progress or set it directly
	 */
	public void setProgress(float progress, boolean animate) {
		if (animate) {
			// A running animation is cleared first, so two animations never drive progress at
			// once.
			if (animating)
				clearAnimation();
			Animation animation = new ProgressAnimation(progress);
			startAnimation(animation);
			animating = true;
		} else {
			// Negative values are dropped and the current progress is kept.
			if (progress < 0)
				return;

			this.progress = progress;
			textWidth = textPaint.measureText(this.progress + "%");
			invalidate();
		}
	}

	public void setWithText(boolean withText) {
		this.withText = withText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(bounds, startAngle, sweepAngle, false, backPaint);
		// The filled arc takes the same share of sweepAngle as progress is of 100: sweepAngle 200
		// and progress 50 give 100 degrees.
		if (progress != 0) {
			canvas.drawArc(bounds, startAngle, (sweepAngle * progress) / 100,
					false, progressPaint);
		}
		// Label and unit are centred as one run: with width 300, a label 80 wide and a unit 20
		// wide, the label starts at x 100 and the unit at 180. The unit uses a white copy of the
		// text paint at unitTextSize, and textWidth is overwritten here with the label's width.
		if (withText && !TextUtils.isEmpty(ramText)) {
			textWidth = textPaint.measureText(ramText);
			Paint paint = new Paint();
			paint.set(textPaint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(unitTextSize);
			int unitSize = (int) paint.measureText(unit);
			canvas.drawText(ramText, (getWidth() - (textWidth + unitSize)) / 2,
					(getWidth() - textBaseline) / 2, textPaint);
			canvas.drawText(unit, (getWidth() - (unitSize + textWidth)) / 2
					+ textWidth, (getWidth() - textBaseline) / 2, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the parent only caps the height, the view is remeasured with an exact height equal
		// to its measured width, making it square.
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		if (heightMode == MeasureSpec.AT_MOST) {
			int height = getMeasuredWidth();
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (w <= 0 || h <= 0)
			return;
		if (w == oldw && h == oldh)
			return;

		// The bottom edge comes from w, not h, so the arc rectangle is square: w 300 with padding
		// 10 on each side gives 10,10 to 290,290.
		bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), w - getPaddingBottom());
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
	}

	/**
	 * Animates from the current rounded progress to a target, feeding a linear blend into the
	 * private setter on each frame.
	 */
	public class ProgressAnimation extends Animation {
		float startProgress;
		float targetProgress;

		public ProgressAnimation(float targetProgress) {
			this.startProgress = getProgress();
			this.targetProgress = targetProgress;
			float diff = Math.abs(targetProgress - startProgress);
			// Duration grows with the square root of the distance: a jump of 16 takes 250 * 4 =
			// 1000 ms and 64 takes 2000 ms; jumps under 1 keep the default duration.
			if (diff >= 1) {
				setDuration((long) (250.0 * Math.sqrt(diff)));
			}
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			// With start 20 and target 60, an interpolatedTime of 0.25 yields 30.
			float progress = startProgress
					+ (targetProgress - startProgress) * interpolatedTime;
			setProgress(progress);
			// The flag clears only on the final frame, when interpolatedTime reaches 1.
			if (interpolatedTime == 1)
				animating = false;
		}

		@Override
		public void start() {
			super.start();
			animating = true;
		}

		@Override
		public void cancel() {
			super.cancel();
			animating = false;
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}
}
