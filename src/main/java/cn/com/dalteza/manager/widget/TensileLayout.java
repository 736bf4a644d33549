/*
 * Stretches a chosen child vertically while the user drags and springs it back after release.
 * dispatchTouchEvent turns the drag distance into offset, and onMeasure sets the child's height to
 * contentHeight plus offset. On release a Timer ticks every 5 ms, posting to the handler, which
 * moves offset toward 0, requests layout and stops the timer at 0. setView must be called first;
 * it also fixes the base height at 200 dp.
 */
package cn.com.dalteza.manager.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.dalteza.manager.util.DimenUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可拉伸的布局<br/>
 * 把需要拉伸内容的View传入进行，在向下滑动的时候会向下拉伸
 */
public class TensileLayout extends LinearLayout {
	class ReboundTimer {
		private Timer timer;
		private ReboundTask task;
		private Handler handler;

		public ReboundTimer(Handler handler) {
			this.handler = handler;
			timer = new Timer();
		}

		/**
		 * Only one task runs at a time, since a running one is cancelled first; the first tick is
		 * immediate, then one per period.
		 */
		public void start(long period) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			task = new ReboundTask(handler);
			timer.schedule(task, 0, period);
		}

		public void stop() {
			if (task != null) {
				task.cancel();
				task = null;
			}
		}

		class ReboundTask extends TimerTask {
			private Handler handler;

			public ReboundTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts; offset and layout change on the
				// handler's thread.
				handler.obtainMessage().sendToTarget();
			}

		}
	}

	private ReboundTimer scroller;
	private View content;

	/**
	 * 滑动松开后，每次的跳转
	 */
	public float step = 8;
	/**
	 * 正在触摸
	 */
	private boolean touching = false;

	/**
	 * 最初的高度
	 */
	private float contentHeight = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Step grows with the offset. Example: measured height 1000 and offset 500 give 8 +
			// 5·tan(π/4) = 13 px; offset 0 gives 8; a negative offset gives less than 8.
			step = (float) (8 + 5
					* Math.tan((Math.PI / 2 / getMeasuredHeight())
							* offset));
			if (!touching) {
				if (offset > step) {
					offset -= step;
				} else if (offset > 0) {
					offset = 0;

				} else if (offset < 0 && Math.abs(offset) > step) {
					offset += step;
				} else if (offset < 0 && Math.abs(offset) < step) {
					offset = 0;
				} else {
					scroller.stop();
				}
			}

			if (offset == 0 && !touching) {
				scroller.stop();
			}
			requestLayout();
		}
	};

	private float offset = 0;

	private float touchStartY = 0;

	public TensileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void ensureScroller() {
		if (null == scroller) {
			scroller = new ReboundTimer(handler);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (null != content) {
			if (contentHeight > 0) {
				if (content.getMeasuredHeight() >= 0) {
					// A drag upward can shrink the child but never below 0. Example: contentHeight
					// 400 and offset -500 are clamped to 0.
					int newHeight = (int) (contentHeight + offset);
					if (newHeight < 0) {
						newHeight = 0;
					}

					ViewGroup.LayoutParams params = content.getLayoutParams();
					params.height = newHeight;
					content.setLayoutParams(params);
				}
			} else if (contentHeight == 0 && content.getMeasuredHeight() > 0) {
				contentHeight = content.getMeasuredHeight();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 重置高度
	 */
	public void restoreHeight() {
		if (null != content && contentHeight > 0) {
			ViewGroup.LayoutParams params = content.getLayoutParams();
			params.height = (int) contentHeight;
			content.setLayoutParams(params);
			offset = 0;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ensureScroller();
			offset = 0;
			touchStartY = event.getY();
			touching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			offset = event.getY() - touchStartY;
			touching = true;
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			startRebound();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			startRebound();
			// Cancel also snaps the height back at once instead of waiting for the rebound.
			restoreHeight();
			break;
		}

		// 拉伸超过阈值时不再分发给子View
		if (Math.abs(offset) > 25) {
			// Offset is in pixels; past 25 the children get nothing and false is returned,
			// otherwise the children see the event and true is returned whatever they did.
			return false;
		}
		super.dispatchTouchEvent(event);
		return true;
	}

	public View getView() {
		return content;
	}

	public void setView(View view) {
		this.content = view;
		contentHeight = DimenUtil.dpToPx(200f);
	}

	/**
	 * 开启惯性过程
	 */
	private void startRebound() {
		if (null != scroller) {
			scroller.start(5);
		}
	}

}
