/*
 * Draws a green stroked arc from the top of the view, sweeping clockwise by angle degrees;
 * setAngle stores the sweep and sizes the arc from the measured width, and onDraw redraws
 * continuously so changes appear.
 */
package cn.com.dalteza.manager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.util.DimenUtil;

public class CircleView extends View {
	private Context context;
	private int padding = 0; // 外部的padding
	private int radius = 0; // 圆点
	private int arcRadius = 0; // 圆弧中心线半径
	private int angle = 0;

	private final int strokeWidth = DimenUtil.dpToPx(2.0F);
	private Paint paint;

	private Canvas canvas;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CircleView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public int getAngle() {
		return angle;
	}

	/**
	 * 设置角度
	 */
	public void setAngle(int angle) {
		this.angle = angle;
		// Geometry is set once: before measuring the width is 0, and the next call tries again.
		// Example: width 100 px, padding 0, stroke 4 px gives radius 50 and arcRadius 48, so the
		// stroke stays inside the view.
		if (radius == 0) {
			this.radius = getMeasuredWidth() / 2;
			arcRadius = radius - padding / 2 - strokeWidth / 2;
		}
	}

	private void init() {
		initPaint();
	}

	private void initPaint() {
		if (null != paint)
			return;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.app_green));
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;

		RectF rectF = new RectF(radius - arcRadius, radius - arcRadius, radius
				+ arcRadius, radius + arcRadius);

		canvas.drawColor(Color.TRANSPARENT); // 透明
		canvas.drawArc(rectF, -90, angle, false, paint);

		// Asking for another draw here keeps frames coming, since setAngle itself does not
		// invalidate.
		invalidate();
	}

}
