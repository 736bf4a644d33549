/*
 * A RelativeLayout that lets the user drag a header down above its pullable list, or drag the list
 * up over a footer, and then springs both back on a timer. dispatchTouchEvent adds finger movement
 * to pullDownY (positive) or pullUpY (negative), damped by radio, and moves state from INIT to
 * RELEASE_TO_REFRESH or RELEASE_TO_LOAD. On release it enters REFRESHING or LOADING and calls the
 * listener. ScrollTimer posts a message every 5 ms to updateHandler, which shrinks the offsets and
 * requests layout, and onLayout then places header, content and footer from those offsets. The
 * child views are looked up on the first layout pass, so setState and touch handling need a layout
 * to have run, and callers must call finishRefresh to leave the busy states.
 */
package cn.com.dalteza.manager.widget.PullableListView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.util.DimenUtil;
import cn.com.dalteza.manager.widget.CircleView;
import cn.com.dalteza.manager.widget.flip.FlipAnimation;

import java.util.Timer;
import java.util.TimerTask;

public class PullToRefreshLayoutCover extends RelativeLayout {
	// 初始状态
	private static final int INIT = 0;
	// 释放刷新
	private static final int RELEASE_TO_REFRESH = 1;
	// 正在刷新
	private static final int REFRESHING = 2;
	// 释放加载
	private static final int RELEASE_TO_LOAD = 3;
	// 正在加载
	private static final int LOADING = 4;
	// 操作完毕
	private static final int DONE = 5;
	// 当前状态
	private int state = INIT;
	// 内容布局，包含可拉动的View和下拉头
	private View contentView;
	// 下拉箭头的转180°动画
	private RotateAnimation reverseAnimation;
	// 均匀旋转动画
	private RotateAnimation rotateAnimation;
	// 刷新图标
	private ImageView logoImage;
	/**
	 * Pull-down header; onLayout takes it from index 1 of the first child, whose index 0 is the
	 * pullable view.
	 */
	private View headerView;
	// 加载更多
	private View footerView;
	// 上拉图标
	private View pullUpIcon;
	// 加载动画
	private View loadingIcon;
	// 加载结果图标
	private View stateIcon;
	// 加载结果提示的文字
	private TextView stateText;
	// 实现了Pullable 接口的View
	private View pullableView;
	// 过滤多点触碰
	private int pointerState;

	// 下拉位移距离
	public float pullDownY = 0;
	// 上拉的位移距离
	private float pullUpY = 0;

	// 松手刷新的距离
	private float refreshDist = 200;
	/**
	 * Overwritten in onLayout with the footer's measured height.
	 */
	private float loadMoreDist = 200;

	// 移动速度
	public float MOVE_SPEED = 8;

	/**
	 * Set on the first onLayout that runs outside REFRESHING and LOADING, so the child lookup
	 * happens once.
	 */
	private boolean initialized = false;
	/**
	 * While true, updateHandler does not snap the offsets to refreshDist or loadMoreDist;
	 * ACTION_UP clears it once the drag passed either threshold.
	 */
	private boolean pullLocked = false;

	// 计时器
	private ScrollTimer scrollTimer;
	// 首次按下的位置
	private float downY;
	// 上一次触摸的位置
	private float lastY;
	// 位移缩放比例
	private float radio = 2;
	// 下拉方向允许位移
	private boolean canPullDown = true;
	// 上拉方向允许位移
	private boolean canPullUp = true;

	public PullToRefreshLayoutCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayoutCover(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 回弹计时器的处理
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Spring-back speed grows with the total offset through tan. At offset 0 it is 8 px
			// per tick; at half the measured height tan(PI/4)=1, giving 13.
			MOVE_SPEED = (float) (8 + 5 * Math.tan(Math.PI / 2
					/ getMeasuredHeight()
					* (pullDownY + Math.abs(pullUpY))));

			// In a busy state, stop retracting at the threshold distance so the header or footer
			// stays in view.
			if (!pullLocked) {
				if (state == REFRESHING && pullDownY <= refreshDist) {
					pullDownY = refreshDist;
					scrollTimer.stop();
				} else if (state == LOADING && -pullUpY <= loadMoreDist) {
					pullUpY = -loadMoreDist;
					scrollTimer.stop();
				}
			}
			Log.i("pppp", "131 pp:"+(pullDownY + pullUpY)+" pullDownY:"+pullDownY+" pullUpY:"+pullUpY+" MOVE_SPEED:"+MOVE_SPEED);
			// A pull still armed to refresh, or already refreshing, is not shrunk here;
			// finishRefresh sets INIT first so the next ticks can retract it.
			if (state == RELEASE_TO_REFRESH || state == REFRESHING) {
				scrollTimer.stop();
			} else {
				if (pullDownY > 0)
					pullDownY -= MOVE_SPEED;
			}
			if (pullUpY < 0) {
				pullUpY += MOVE_SPEED;
			}

			// Overshooting zero clamps the offset, clears the logo animation, returns to INIT
			// unless busy and stops ticking.
			if (pullDownY < 0) {
				pullDownY = 0;
				logoImage.clearAnimation();
				if (state != REFRESHING && state != LOADING) {
					setState(INIT);
				}
				scrollTimer.stop();
			}
			if (pullUpY > 0) {
				pullUpY = 0;
				pullUpIcon.clearAnimation();
				if (state != REFRESHING && state != LOADING) {
					setState(INIT);
				}
				scrollTimer.stop();
			}

			// With both offsets at rest the 5 ms timer is stopped so it does not run idle.
			if (pullUpY == 0 && pullDownY == 0) {
				scrollTimer.stop();
			}
			// 刷新布局,会自动调用onLayout
			requestLayout();

		}

	};
	private int counter = 0;
	private int pendingState = INIT;

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 完成刷新或加载操作. Leaves REFRESHING or LOADING, so touches pull again and the layout springs back.
	 */
	public void finishRefresh() {
		// DONE is passed through first so Pullable.onUp fires; the switch to INIT then lets
		// updateHandler retract the header.
		setState(DONE);
		logoImage.clearAnimation();
		loadingIcon.clearAnimation();
		setState(INIT);
		startScroll();
	}

	private void init(Context context) {
		// The Handler was built in a field initializer on the constructing thread, so timer ticks
		// from the Timer thread are handled there.
		scrollTimer = new ScrollTimer(updateHandler);
		reverseAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.reverse_anim);
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		reverseAnimation.setInterpolator(lir);
		rotateAnimation.setInterpolator(lir);
	}

	/**
	 * 启动定时器
	 */
	private void startScroll() {
		// First tick immediately, then one every 5 ms until stop.
		scrollTimer.start(5);
	}

	/**
	 * 设置当前状态
	 * 
	 * @param state
	 */
	private void setState(int state) {
		// Updates the state and its visuals. RELEASE_TO_LOAD has no break and falls into LOADING,
		// so the footer text and spinner start as soon as the release threshold is reached.
		this.state = state;
		switch (this.state) {
		case INIT:
			stateIcon.setVisibility(View.GONE);
			stateText.setText("");
			loadingIcon.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			Log.i("pppp", "---------311 STATE_RELEASE_TO_REFRESH");
			break;
		case REFRESHING:
			Log.i("pppp", "---------318 STATE_REFRESHING");
			Log.i("pppp", "325 w:"+logoImage.getMeasuredWidth()+" h:"+logoImage.getMeasuredHeight()+" ww:"+logoImage.getWidth()+" hh:"+logoImage.getHeight());
			startRotateAnimation(logoImage);
			break;
		case RELEASE_TO_LOAD:
			Log.i("pppp", "---------330 STATE_RELEASE_TO_LOAD");
		case LOADING:
			Log.i("pppp", "---------337 STATE_LOADING");
			stateText.setText(R.string.loading);
			loadingIcon.setVisibility(View.VISIBLE);
			loadingIcon.startAnimation(rotateAnimation);
			break;
		case DONE:
			((Pullable) pullableView).onUp();
			Log.i("pppp", "---------352 STATE_DONE");
			break;
		}
	}
	
	/**
	 * Pivots at the view's current centre, so a view with no size yet spins about (0,0); it
	 * repeats until clearAnimation is called.
	 */
	public void startRotateAnimation(View view){
		Log.i("pppp", "360 startRotateAnimation");
		float cx = view.getWidth() / 2.0f;  
        float cy = view.getHeight() / 2.0f;
        Log.i("pppp", "366 cx:"+cx + " cy:"+cy);
        FlipAnimation rotation = new FlipAnimation(cx,cy,true);  
        if(rotation!=null){
            rotation.setRepeatCount(Animation.INFINITE);
            rotation.setFillAfter(true);
        	view.startAnimation(rotation);
        }
	}

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayoutCover pullToRefreshLayoutCover);

		void onLoadMore(PullToRefreshLayoutCover pullToRefreshLayoutCover);
	}

	private void resetFlags() {
		canPullDown = true;
		canPullUp = true;
	}

	/*
	 * 由父控件决定是否分发事件，防止事件冲突
	 */
private int scrollOffset = 10;
	/**
	 * While LOADING or REFRESHING, events go straight to the children and the offsets stay put.
	 * Otherwise the gesture drives the pull and the method returns true, so the whole gesture
	 * keeps arriving here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 如果正在刷新或者正在加载时，视图为静止状态，让父类处理事件
		if (state == LOADING || state == REFRESHING) {
			super.dispatchTouchEvent(ev);
		} else {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				((Pullable) pullableView).isCanPull();
				// downY stays fixed for the gesture for threshold checks, while lastY advances on
				// each move to give per-event deltas.
				downY = ev.getY();
				lastY = downY;
				// 停止计时器
				scrollTimer.stop();

				// Reset on a fresh gesture; a secondary pointer sets it to -1 so the next move
				// only clears it, skipping the jump in Y that a finger change causes.
				pointerState = 0;
				resetFlags();
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger is more than 48 dp below its down point while the list is at the
				// top, the pullable view is told a pull-down started.
				if (((Pullable) pullableView).canPullDown()
						&& (ev.getY() - downY) > DimenUtil
								.dpToPx(48.0F)) {
					((Pullable) pullableView).onDown();
				}
				if (Math.abs(ev.getY() - downY) > 100) {
					((Pullable) pullableView).setCanPull(true);
				}
				proportion = Math.abs((ev.getY() - downY) / 200);
				Log.i("pppaa_r", "421 proportion:"+proportion +" downY:"+downY+" ev.getY():"+ev.getY() +" s:"+(downY - ev.getY()));
				Log.i("pppa", "422 state:"+state + " cp:"+((Pullable) pullableView).canPullUp()+" up:"+canPullUp);
				if (pointerState == 0) {
					if (((Pullable) pullableView).canPullDown()
							&& canPullDown && state != LOADING) {
						// 可以下拉
						float diff = (ev.getY() - lastY);
						// Damped delta with a constant bias. With diff 10 and radio 2 the offset
						// grows by 7; with diff -10 it shrinks by 6.
						if (diff > 0) {
							pullDownY += diff / radio + 2;
						} else {
							pullDownY += diff / radio - 1;
						}
						// Pushing back past zero ends the pull-down, and further movement in this
						// gesture goes to the pull-up branch.
						if (pullDownY < 0) {
							pullDownY = 0;
							canPullDown = false;
							canPullUp = true;
						}
						if (pullDownY > getMeasuredHeight()) {
							pullDownY = getMeasuredHeight();
						}
						if (state == REFRESHING) {
							// 正在刷新的时候触摸移动
							pullLocked = true;
						}
					} else if (((Pullable) pullableView).canPullUp() && canPullUp && state != REFRESHING) {
						// Pull-up keeps pullUpY at zero or below, damped by the same radio but
						// without a bias.
						pullUpY += (ev.getY() - lastY) / radio;
						if (pullUpY > 0) {
							pullUpY = 0;
							canPullDown = true;
							canPullUp = false;
						}
						if (pullUpY < -getMeasuredHeight()) {
							pullUpY = -getMeasuredHeight();
						}
						if (state == LOADING) {
							// 正在加载的时候触摸移动
							pullLocked = true;
						}
					} else {
						resetFlags();
					}
				} else {
					pointerState = 0;
				}
				lastY = ev.getY();
				// 根据下拉距离改变比例
				radio = (float) (2 + 2 * Math.tan(Math.PI / 2
						/ getMeasuredHeight()
						* (pullDownY + Math.abs(pullUpY))));
				requestLayout();

				// Threshold transitions. For example, with refreshDist 150, reaching 160 from INIT
				// arms RELEASE_TO_REFRESH, and dropping back to 140 returns to INIT.
				if (pullDownY <= refreshDist && state == RELEASE_TO_REFRESH) {
					// 如果下拉距离没达到刷新的距离且当前状态是释放刷新，改变状态为下拉刷新
					state = INIT;
					setState(state);
				}
				if (pullDownY >= refreshDist && state == INIT) {
					// 如果下拉距离达到刷新的距离且当前状态是初始状态刷新，改变状态为释放刷新
					state = RELEASE_TO_REFRESH;
					setState(state);
				}
				// 下面是判断上拉加载的，同上，注意pullUpY是负值
				if (-pullUpY <= loadMoreDist && state == RELEASE_TO_LOAD) {
					state = INIT;
					setState(state);
				}
				Log.i("pppa", "479 ullUpY:"+(-pullUpY) +" loadmoreDist:"+loadMoreDist+" state:"+state);
				if (-pullUpY >= loadMoreDist && state == INIT) {
					state = RELEASE_TO_LOAD;
					setState(state);
				}

				// 因为刷新和加载操作不能同时进行，所以pullDownY和pullUpY不会同时不为0，因此这里用(pullDownY +
				// Math.abs(pullUpY))就可以不对当前状态作区分了
				if ((pullDownY + Math.abs(pullUpY)) > 8) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerState = -1;
				break;
			case MotionEvent.ACTION_UP:
				// A release past either threshold unlocks the busy snap in updateHandler.
				if (pullDownY > refreshDist
						|| -pullUpY > loadMoreDist) {
					pullLocked = false;
				}
				Log.i("ppppa", "495 pullDownY:"+pullDownY+" fView.getHeight():"+headerView.getHeight() + " state:"+state);
				if (state == RELEASE_TO_REFRESH) {
					
					Log.i("ppppa", "497 pullDownY:"+pullDownY+" fView.getHeight():"+headerView.getHeight());
					// Refresh also needs the full header height, not just refreshDist. With header
					// 200 and refreshDist 150, a release at 170 goes to DONE and springs back.
					if(pullDownY >= headerView.getHeight()){
						setState(REFRESHING);
						if (refreshListener != null) {
							refreshListener
									.onRefresh(PullToRefreshLayoutCover.this);
						}
					}else{
						setState(DONE);
					}
				} else if (state == RELEASE_TO_LOAD) {
					// The load check compares against the header's height, not the footer's.
					if (Math.abs(pullUpY) >= headerView.getHeight()) {
						setState(LOADING);
						if (refreshListener != null) {
							refreshListener
									.onLoadMore(PullToRefreshLayoutCover.this);
						}
					} else {
						setState(DONE);
					}
					// 其他状态(刷新或加载完毕)
				} else if (state == INIT || state == DONE) {
					setState(state);
				}
				// The timer runs after every release. In REFRESHING, the first tick stops it with
				// the header where it was released.
				startScroll();
				Log.i("vvvv", "529 pullableView");
				((Pullable) pullableView).setCanPull(true);
				break;
			}
			super.dispatchTouchEvent(ev);

			return true;
		}
		return true;
	}

	/**
	 * Looks up the header logo and the footer's icons and text; run once from onLayout.
	 */
	private void initViews() {
		logoImage = (ImageView) headerView
				.findViewById(R.id.icon_logo);
		Log.i("pppp", "540 w:"+logoImage.getMeasuredWidth()+" h:"+logoImage.getMeasuredHeight()+" ww:"+logoImage.getWidth()+" hh:"+logoImage.getHeight());
		pullUpIcon = footerView.findViewById(R.id.pullup_icon);
		stateText = (TextView) footerView.findViewById(R.id.loadstate_tv);
		loadingIcon = footerView.findViewById(R.id.loading_icon);
		stateIcon = footerView.findViewById(R.id.loadstate_iv);
	}

	/**
	 * Skipped in busy states, so the views keep the positions they had when refresh or load began.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 影响滑动
		if (state != LOADING&& state != REFRESHING) {
			if (!initialized) {

				contentView = getChildAt(0);
				headerView = ((ViewGroup) getChildAt(0)).getChildAt(1);
				pullableView = ((ViewGroup) getChildAt(0)).getChildAt(0);
				footerView = getChildAt(1);
				this.initialized = true;
				initViews();
				// Threshold is the height of the header's first child, measured before the first
				// layout.
				refreshDist = ((ViewGroup) headerView).getChildAt(0)
						.getMeasuredHeight();
				loadMoreDist = footerView.getMeasuredHeight();
				View cp = ((ViewGroup) headerView).getChildAt(1);
				// The header's second child is used for the progress arc only when it is a
				// CircleView.
				if(cp!=null&&cp instanceof CircleView){
					circleView = (CircleView) cp;
				}
			}
			updateCircleAngle();
			Log.i("pppaa", "606 pp:"+(pullDownY + pullUpY)+" pullDownY:"+pullDownY+" pullUpY:"+pullUpY+" hh:"+headerView.getMeasuredHeight());
			if (state != 10) {
				// The header is pinned fully shown once the offset exceeds its height; otherwise
				// its bottom edge follows the offset. With header 200 and offset 50 it spans -150
				// to 50.
				if (pullDownY + pullUpY > headerView.getMeasuredHeight()) {
					Log.i("pppaa_r", "610 -------------------");
					headerView.layout(0, 0, headerView.getMeasuredWidth(),
							headerView.getMeasuredHeight());
				} else if (pullDownY + pullUpY < 0) {
					Log.i("pppaa_r", "613 ");
					// A negative total offset hides the header with an empty rectangle.
					headerView.layout(0, 0, -headerView.getMeasuredWidth(), 0);
				} else {
					Log.i("pppaa_r", "616 x:"+(pullDownY + pullUpY - headerView
							.getMeasuredHeight()) +" y:"+(pullDownY + pullUpY));
					headerView.layout(0, (int) (pullDownY + pullUpY)
							- headerView.getMeasuredHeight(), headerView
							.getMeasuredWidth(), (int) (pullDownY + pullUpY));
				}
			}
			Log.i("pppaa_f", "636 pp:"+(pullDownY + pullUpY)+" pullDownY:"+pullDownY+" pullUpY:"+pullUpY+" hh:"+headerView.getMeasuredHeight());
			// 当内容框达到加载的距离时，因为不能改变height，所以改变top和bottom
			if (pullDownY + pullUpY < 0 &&
					Math.abs(pullDownY + pullUpY) > footerView.getMeasuredHeight()) {
				Log.i("pppaa_f", "643 pp:"+(pullDownY + pullUpY)+" loadmoreView:"+footerView.getMeasuredHeight());
				contentView.layout(0, -footerView.getMeasuredHeight(),
						pullableView.getMeasuredWidth(),
						pullableView.getMeasuredHeight()-footerView.getMeasuredHeight());
			} else {
				Log.i("pppaa_f", "-----646 pp:"+(pullDownY + pullUpY)+" loadmoreView:"+footerView.getMeasuredHeight());
				contentView
						.layout(0, (int) pullUpY, pullableView.getMeasuredWidth(),
								(int) pullUpY + pullableView.getMeasuredHeight());
			}
			if (pullDownY + pullUpY < 0
					&& Math.abs(pullDownY + pullUpY) > footerView
							.getMeasuredHeight()) {
				// The footer mirrors that clamp; otherwise it sits directly below the content,
				// shifted by the total offset.
				footerView.layout(0, pullableView.getMeasuredHeight()-footerView.getMeasuredHeight(), footerView
						.getMeasuredWidth(), pullableView
						.getMeasuredHeight() + footerView.getMeasuredHeight());
			} else {
				footerView.layout(0, (int) (pullDownY + pullUpY)
						+ pullableView.getMeasuredHeight(), footerView
						.getMeasuredWidth(), (int) (pullDownY + pullUpY)
						+ pullableView.getMeasuredHeight()
						+ footerView.getMeasuredHeight());
			}
			scrollOffset = (int) (pullDownY + pullUpY);
			Log.i("pppaa", "639 w:"+logoImage.getMeasuredWidth()+" h:"+logoImage.getMeasuredHeight()+" ww:"+logoImage.getWidth()+" hh:"+logoImage.getHeight());
		}
	}

	private float proportion = 1;
	private CircleView circleView;
	
	/**
	 * Fills the arc in proportion to the pull. With header 200 and offset 100 the angle is 180,
	 * capped at 360.
	 */
	private void updateCircleAngle(){
		if(circleView!=null){
			if(pullDownY + pullUpY <= headerView.getMeasuredHeight()||circleView.getAngle()<360){
					int angle = (int) (((float)360)/headerView.getMeasuredHeight()*(pullDownY + pullUpY));
					if(angle>360){
						angle = 360;
					}
					circleView.setAngle(angle);
			}
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}
    /**
     * 回弹定时器
     *
     */
    class ScrollTimer{
        private Timer timer;
        private ScrollTask task;
        private Handler handler;
        
        public ScrollTimer(Handler handler) {
            this.handler = handler;
            timer = new Timer();
        }
        
        /**
         * Any running task is cancelled first, so only one ScrollTask ticks at a time.
         */
        public  void start(long time){
            if(task!=null){
                task.cancel();
                task = null;
            }
            task = new ScrollTask(handler);
            timer.schedule(task, 0, time);
        }
        
        public  void stop(){
            if(task!=null){
                task.cancel();
                task = null;
            }
        }
        
        class ScrollTask extends TimerTask{     
            private Handler handler;
            public ScrollTask(Handler handler) {
                this.handler = handler;
            }
            @Override
            public void run() {
                // Runs on the Timer thread and hands the tick to the handler's thread, where the
                // views may be touched.
                handler.obtainMessage().sendToTarget();
            }
            
        }
        
    }
private ListView listView;
}
