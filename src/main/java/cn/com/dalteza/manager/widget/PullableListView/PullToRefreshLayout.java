/*
 * Stacks a header, a pullable content view and a footer (children 0, 1 and 2) and moves them with
 * the finger so the user can pull down to refresh or pull up to load more. dispatchTouchEvent
 * turns finger motion into the damped offsets pullDownY (positive) and pullUpY (negative) and
 * moves the state machine between init, release, refreshing, loading and done. onLayout reads only
 * the sum of the two offsets to place all three children and to set the optional CircleView's
 * progress angle. After release, MoveTimer ticks every 5 ms on a Timer thread and posts to
 * updateHandler, which shrinks the offsets back toward zero, or holds the header while refreshing,
 * and asks for a new layout each tick. The content child must implement Pullable, and the
 * listener's work ends through finishRefresh, which lets the header slide back.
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

/**
 * 下拉刷新 上拉加载更多的布局
 */
public class PullToRefreshLayout extends RelativeLayout {
    /**
     * Distance the content is pushed down, kept between 0 and the layout's measured height while
     * dragging.
     */
    public float pullDownY = 0;
    /**
     * Distance the content is pushed up, stored as a negative number between -measured height and
     * 0.
     */
    private float pullUpY = 0;
    // 当前状态
    private int state;

    private static final int STATE_INIT = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_RELEASE_TO_LOAD = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_DONE = 5;
    /**
     * Starts at 200 and is replaced on the first layout by the height of the header's first child;
     * reaching it moves the state to release-to-refresh.
     */
    private float headerHeight = 200;
    private float footerHeight = 200;
    public float moveSpeed = 8;
    /**
     * While false, the tick handler pins the offset at headerHeight or footerHeight once a refresh
     * or load has shrunk back to that point.
     */
    private boolean isInRefreshState;
    /**
     * Divisor for finger movement; recomputed after every move so pulling gets harder as the
     * offset grows.
     */
    private float damping = 2;
    //是否可以下拉
    private boolean canPullDown = true;
    //是否可以上拉
    private boolean canPullUp = true;
    private View headView;
    private View footView;
    /**
     * Any value except MODE_PULL_UP_TO_LOAD (15) allows pulling down; the default 1 allows both
     * directions.
     */
    public int pullMode = 1;

    /**
     * 执行自动回滚的handler
     */
    Handler updateHandler = new Handler() {

        // One animation step per timer tick: the step grows with the total offset, 8 + 5 *
        // tan(pi/2 * offset / height), so half the height gives 8 + 5 * 1 = 13 px and the step
        // rises sharply near the full height.
        @Override
        public void handleMessage(Message msg) {
            // 回弹速度随拉动距离增大而增大
            moveSpeed = (float) (8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight()
                    * (pullDownY + Math.abs(pullUpY))));
            if (!isInRefreshState) {
                // 正在刷新或正在加载时悬停
                if (state == STATE_REFRESHING && pullDownY <= headerHeight) {
                    // Snaps to exactly headerHeight so the header stays visible at its own height
                    // during a refresh.
                    pullDownY = headerHeight;
                    moveTimer.stop();
                } else if (state == STATE_LOADING && -pullUpY <= footerHeight) {
                    pullUpY = -footerHeight;
                    moveTimer.stop();
                }
            }
            //其它状态处理
            Log.i("pppp", "131 pp:" + (pullDownY + pullUpY) + " pullDownY:" + pullDownY + " pullUpY:" + pullUpY + " MOVE_SPEED:" + moveSpeed);

            // In release-to-refresh or refreshing the header is held where it is and the timer
            // stops; any other state lets it shrink.
            if ((state != STATE_RELEASE_TO_REFRESH) && (state != STATE_REFRESHING)) {
                if (pullDownY > 0) {
                    pullDownY -= moveSpeed;
                }
            } else {
                moveTimer.stop();
            }

            // pullUpY always moves back toward 0, so a pull-up keeps shrinking in every state
            // unless it was pinned above.
            if (pullUpY < 0) {
                pullUpY += moveSpeed;
            }
            //已完成回弹
            if (pullDownY < 0) {
                // Overshooting below 0 ends the animation; the state is reset only if no refresh
                // or load is running, so an active one keeps its indicator.
                pullDownY = 0;
                logoView.clearAnimation();
                if (state != STATE_REFRESHING && state != STATE_LOADING) {
                    setState(STATE_INIT);
                }
                moveTimer.stop();
            }
            if (pullUpY > 0) {
                pullUpY = 0;
                pullUpIcon.clearAnimation();
                if (state != STATE_REFRESHING && state != STATE_LOADING) {
                    setState(STATE_INIT);
                }
                moveTimer.stop();
            }

            // Both offsets at rest means nothing is left to animate.
            if (pullUpY == 0 && pullDownY == 0) {
                moveTimer.stop();
            }
            // 刷新布局,会自动调用onLayout
            requestLayout();
        }

    };


    private float startY, lastY;

    /**
     * Drives updateHandler; stopped on each new touch so a finger can catch a view that is still
     * sliding back.
     */
    private MoveTimer moveTimer;

    private RotateAnimation rotatingAnimation;
    private RotateAnimation reverseAnimation;

    // 下拉刷新 上拉加载更多
    private ImageView logoView;
    private View pullUpIcon;
    private View loadingIcon;
    private View loadStateIcon;
    private TextView loadStateText;
    private float pullProportion = 1;
    private int pendingCount = 0;
    private int interceptFlag;

    private int pendingIndex = 0;
    private ListView listView;
    private CircleView circleView;
    private View pullableView;
    private long lastTime = 0;

    public PullToRefreshLayout(Context context) {

        super(context);

        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 完成刷新操作
     */
    public void finishRefresh(int refreshResult) {
        // Every result value takes the same path.
        switch (refreshResult) {
            default:
                // The no-argument Handler runs on the calling thread's looper, so the state change
                // happens on the next pass of that loop rather than inside the listener call.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.i("pppp", "253 handleMessage 244 -------------------");
                        // DONE first tells the Pullable content that the pull ended, then INIT
                        // lets the tick handler shrink pullDownY, which stays put while the state
                        // is REFRESHING.
                        setState(STATE_DONE);
                        startMoveTimer();
                        if (null != logoView) {
                            logoView.clearAnimation();
                        }
                        setState(STATE_INIT);
                    }

                }.sendEmptyMessageDelayed(0, 0);
                break;
        }
    }

    /**
     * Stores the state and updates the matching indicators; the touch and timer code compare
     * against the stored value.
     */
    private void setState(int state) {
        this.state = state;
        switch (this.state) {
            case STATE_INIT:
                loadStateIcon.setVisibility(View.GONE);
                loadStateText.setText("");
                loadingIcon.setVisibility(View.GONE);
                break;
            case STATE_RELEASE_TO_REFRESH:
                Log.i("pppp", "---------311 STATE_RELEASE_TO_REFRESH");
                break;
            // No break: release-to-load already shows the loading text and spinning icon.
            case STATE_RELEASE_TO_LOAD:
                Log.i("pppp", "---------330 STATE_RELEASE_TO_LOAD");
                // 继续执行正在加载的处理
            case STATE_LOADING:
                Log.i("pppp", "---------337 STATE_LOADING");
                loadStateText.setText(R.string.loading);
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(rotatingAnimation);
                break;
            case STATE_REFRESHING:
                Log.i("pppp", "---------318 STATE_REFRESHING");
                Log.i("pppp", "325 w:" + logoView.getMeasuredWidth() + " h:" + logoView.getMeasuredHeight() +
                        " ww:" + logoView.getWidth() + " hh:" + logoView.getHeight());
                startRotateAnimation(logoView);
                break;
            case STATE_DONE:
                // Tells the Pullable content that the pull ended, both after a short pull and from
                // finishRefresh.
                if (null != pullableView) {
                    ((Pullable) pullableView).onUp();
                }
                Log.i("pppp", "---------352 STATE_DONE");
                break;
        }
    }

    /**
     * Starts an endlessly repeating flip around the target's center; the center comes from the
     * laid-out size, so before layout it is 0,0.
     */
    public void startRotateAnimation(View target) {
        Log.i("pppp", "360 startRotateAnimation");
        // The center of the animation will be the center of the
        // ImageView

        float cX = target.getWidth() / 2.0f;
        float cY = target.getHeight() / 2.0f;
        Log.i("pppp", "366 cx:" + cX + " cy:" + cY);
        FlipAnimation anim = new FlipAnimation(cX, cY, true);
        if (anim != null) {
            anim.setRepeatCount(Animation.INFINITE);
            anim.setFillAfter(true);// 保持动画后的效果
            target.startAnimation(anim);
        }
    }

    /**
     * The two resource animations must be rotate animations because of the casts; a linear
     * interpolator keeps their spin speed even.
     */
    private void init(Context context) {
        moveTimer = new MoveTimer(updateHandler);
        // 下拉刷新 加载更多
        reverseAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
                context, R.anim.reverse_anim);
        rotatingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
                context, R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        reverseAnimation.setInterpolator(lir);
        rotatingAnimation.setInterpolator(lir);
    }

    /**
     * First tick fires at once, then every 5 ms until the handler stops the timer.
     */
    private void startMoveTimer() {
        if (moveTimer != null) {
            moveTimer.start(5);
        }
    }

    /**
     * 只允许从下往上拉,即只能上拉加载
     */
    private static final int MODE_PULL_UP_TO_LOAD = 15;

    /**
     * 重置下拉或上拉标志
     */
    private void resetPullFlags() {
        // Run at each touch-down and whenever a move matches neither direction; pulling up is
        // always allowed again, pulling down depends on pullMode.
        switch (pullMode) {
            case MODE_PULL_UP_TO_LOAD:
                canPullDown = false;
                break;
            default:
                canPullDown = true;
                break;
        }
        canPullUp = true;
    }

    /**
     * 设置上拉或下拉模式
     *
     * @param pullMode
     */
    public void setPullMode(int pullMode) {
        this.pullMode = pullMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While refreshing or loading, touches pass straight to the children and the offsets stay
        // as they are.
        if ((state != STATE_LOADING) && (state != STATE_REFRESHING)) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    ((Pullable) pullableView).isCanPull();
                    // startY is the anchor for the 48 dp, 100 px and proportion checks; lastY is
                    // the anchor for each step's delta.
                    startY = ev.getY();
                    lastY = startY;
                    moveTimer.stop();
                    // A new gesture clears any skip left by an earlier second finger.
                    interceptFlag = 0;
                    resetPullFlags();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Called on every move once the finger is more than 48 dp below where it went
                    // down and the content can pull down.
                    if (((Pullable) pullableView).canPullDown()
                            && ev.getY() - startY > DimenUtil.dpToPx(48)) {//向下拉超过48dp
                        ((Pullable) pullableView).onDown();
                    }
                    if (Math.abs(ev.getY() - startY) > 100) {
                        ((Pullable) pullableView).setCanPull(true);
                    }

                    pullProportion = Math.abs(((ev.getY() - startY) / 200));
                    Log.i("pppaa_r", "421 proportion:" + pullProportion + " downY:" + startY + " ev.getY():" + ev.getY() + " s:" + (startY - ev.getY()));
                    Log.i("pppa", "422 state:" + state + " cp:" + ((Pullable) pullableView).canPullUp() + " up:" + canPullUp);

                    // After a second finger goes down or up, one move is skipped; lastY is still
                    // updated below, so the jump between fingers is not added to the offset.
                    if (interceptFlag == 0) { // 过滤多点触屏
                        if (((Pullable) pullableView).canPullDown()//
                                && canPullDown//
                                && state != STATE_LOADING) {// 可以下拉，
                            // 按阻尼累加下拉距离
                            float diff = ev.getY() - lastY;
                            // Dragging down adds 2 px beyond the damped delta and dragging up
                            // subtracts 1, e.g. diff = 10 with damping 2 adds 7.
                            if (diff > 0) {
                                pullDownY = pullDownY + diff / damping + 2;

                            } else {
                                pullDownY = pullDownY + diff / damping - 1;
                            }

                            // 设置回弹的最下边界
                            if (pullDownY < 0) {
                                // Pushing back past zero switches the gesture to pull-up mode for
                                // the following moves.
                                pullDownY = 0;
                                canPullDown = false;
                                canPullUp = true;
                            }
                            // In pull-up-only mode the downward offset is forced back to 0 on
                            // every move.
                            switch (pullMode) {
                                case MODE_PULL_UP_TO_LOAD:
                                    pullDownY = 0;
                                    canPullDown = false;
                                    canPullUp = true;
                                    break;
                                default:
                                    break;
                            }

                            // 下拉距离不超过控件高度
                            if (pullDownY > getMeasuredHeight())
                                pullDownY = getMeasuredHeight();

                            // 进入了正在刷新状态
                            if (state == STATE_REFRESHING) {
                                switch (pullMode) {
                                    case MODE_PULL_UP_TO_LOAD:
                                        isInRefreshState = false;
                                        break;
                                    default:
                                        isInRefreshState = true;
                                        break;
                                }
                            }

                        } else if (((Pullable) pullableView).canPullUp()//
                                && canPullUp//
                                && state != STATE_REFRESHING) {//可以上拉,并且当前的状态不是正在刷新状态

                            // Moving the finger up gives a negative delta, so pullUpY grows more
                            // negative; for example -30 px with damping 2 adds -15.
                            pullUpY = pullUpY + (ev.getY() - lastY) / damping;

                            // Passing back above zero switches the gesture to pull-down mode.
                            if (pullUpY > 0) {
                                pullUpY = 0;
                                canPullDown = true;
                                canPullUp = false;
                            }

                            // 上拉距离不超过控件高度
                            if (pullUpY < -getMeasuredHeight()) {
                                // Limits a pull-up to the layout's own height.
                                pullUpY = -getMeasuredHeight();
                            }

                            // 正在加载状态
                            if (state == STATE_LOADING) {
                                isInRefreshState = true;
                            }
                        } else {
                            resetPullFlags();
                        }
                    } else {
                        interceptFlag = 0;
                    }

                    // Taken after the step so the next move only adds its own distance.
                    lastY = ev.getY();
                    // Damping is 2 at rest and 2 + 2 * tan(pi/4) = 4 at half the height, growing
                    // sharply as the offset nears the full height.
                    damping = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight()
                            * (pullDownY + Math.abs(pullUpY))));

                    // 重新布局
                    requestLayout();

                    // 下拉距离不足，回到初始状态
                    if (pullDownY <= headerHeight && state == STATE_RELEASE_TO_REFRESH) {
                        // These four checks only move between INIT and the two release states, so
                        // a pull can be dragged back under the threshold and cancelled.
                        setState(STATE_INIT);

                    }
                    // 下拉距离足够，进入释放刷新状态
                    if (pullDownY >= headerHeight && state == STATE_INIT) {
                        setState(STATE_RELEASE_TO_REFRESH);
                    }
                    // 上拉距离不足，回到初始状态
                    if (-pullUpY <= footerHeight && state == STATE_RELEASE_TO_LOAD) {
                        setState(STATE_INIT);
                    }
                    // 上拉距离足够，进入释放加载状态
                    Log.i("pppa", "479 ullUpY:" + -pullUpY + " loadmoreDist:" + footerHeight + " state:" + state);
                    if (-pullUpY >= footerHeight && state == STATE_INIT) {
                        setState(STATE_RELEASE_TO_LOAD);
                    }
                    // 拉动距离超过8时取消子控件的触摸事件
                    if ((pullDownY + Math.abs(pullUpY)) > 8) {
                        // The event sent on to the children below becomes a cancel, so the list
                        // stops its own scroll or press once the pull passes 8 px.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Marks the next move to be skipped so a change of active finger does not
                    // count as movement.
                    interceptFlag = -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // A pull past the threshold clears the pin flag, so the tick handler stops the
                    // header at headerHeight.
                    if (pullDownY > headerHeight || -pullUpY > footerHeight) {
                        isInRefreshState = false;
                    }
                    Log.i("ppppa", "495 pullDownY:" + pullDownY + " fView.getHeight():" + headView.getHeight() + " state:" + state);
                    //状态是释放刷新
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        Log.i("ppppa", "497 pullDownY:" + pullDownY + " fView.getHeight():" + headView.getHeight());
                        // The refresh needs the full header view's height, which may be more than
                        // the headerHeight that started release-to-refresh; a shorter pull ends as
                        // DONE and slides back.
                        if (pullDownY >= headView.getHeight()) {
                            setState(STATE_REFRESHING);
                            // 刷新操作
                            if (refreshListener != null) {
                                refreshListener.onRefresh(this);
                            }
                        } else {
                            setState(STATE_DONE);
                        }
                    } else if (state == STATE_RELEASE_TO_LOAD) {
                        // Loading likewise needs the full footer height, or the pull ends as DONE.
                        if (Math.abs(pullUpY) >= footView.getHeight()) {
                            setState(STATE_LOADING);
                            if (refreshListener != null) {
                                refreshListener.onLoadMore(this);
                            }
                        } else {
                            setState(STATE_DONE);
                        }
                    } else if (state == STATE_INIT || state == STATE_DONE) {
                        // Re-applies the current state: INIT hides the footer indicators and DONE
                        // calls onUp again.
                        setState(state);
                    }
                    // 开启计时器，使背景自动回退
                    startMoveTimer();
                    Log.i("vvvv", "529 pullableView");
                    ((Pullable) pullableView).setCanPull(true);
                    break;
            }
            // Children still get every event, with a cancel in place of a move once a pull has
            // started.
            super.dispatchTouchEvent(ev);
        } else {
            super.dispatchTouchEvent(ev);
        }
        // Always claims the event, so this layout keeps getting the rest of the gesture whatever
        // the children return.
        return true;
    }

    /**
     * The header must contain icon_logo as an ImageView and the footer must contain pullup_icon,
     * loadstate_tv, loading_icon and loadstate_iv; these are looked up once, on the first layout.
     */
    private void findViews() {
        logoView = (ImageView) headView.findViewById(R.id.icon_logo);

        Log.i("pppp", "540 w:" + logoView.getMeasuredWidth() + " h:" + logoView.getMeasuredHeight() +
                " ww:" + logoView.getWidth() + " hh:" + logoView.getHeight());

        pullUpIcon = footView.findViewById(R.id.pullup_icon);
        // 下拉刷新 or 加载更多
        loadStateText = (TextView) footView.findViewById(R.id.loadstate_tv);
        loadingIcon = footView.findViewById(R.id.loading_icon);
        loadStateIcon = footView.findViewById(R.id.loadstate_iv);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child roles are fixed by index, so the XML must declare the header, the Pullable content
        // and the footer in that order; the header must be a ViewGroup.
        if (!initialized) {

            // 初始化headView和pullableView
            headView = getChildAt(0);
            pullableView = getChildAt(1);
            footView = getChildAt(2);
            initialized = true;

            findViews();

            headerHeight = ((ViewGroup) headView).getChildAt(0).getMeasuredHeight();
            footerHeight = footView.getMeasuredHeight();

            View childAt = ((ViewGroup) headView).getChildAt(1);
            // A CircleView as the header's second child is optional and shows pull progress.
            if (null != childAt && childAt instanceof CircleView) {
                circleView = (CircleView) childAt;
            }
        }

        // The progress angle is updated before placing the views, so each layout pass shows the
        // current offset.
        updateProgress();

        Log.i("pppaa", "606 pp:" + (pullDownY + pullUpY) + " pullDownY:" + pullDownY + " pullUpY:" + pullUpY + " hh:" + headView.getMeasuredHeight());

        // 改变子控件的布局，这里直接用(pullDownY + pullUpY)作为偏移量，这样就可以不对当前状态作区分
        if (state != 10) {
            if (pullDownY + pullUpY > headView.getMeasuredHeight()) {
                Log.i("pppaa_r", "610 -------------------");
                headView.layout(0, 0, headView.getMeasuredWidth(), headView.getMeasuredHeight());
            } else if (pullDownY + pullUpY < 0) {
                Log.i("pppaa_r", "613 ");
                // A pull-up gives the header zero height so it is not drawn.
                headView.layout(0, 0, -headView.getMeasuredWidth(), 0);
            } else {
                Log.i("pppaa_r", "616 x:" + (pullDownY + pullUpY -
                        headView.getMeasuredHeight()) + " y:" + (pullDownY + pullUpY));
                // The header's bottom follows the offset; for example with a 300 px header and an
                // offset of 120 it spans from -180 to 120, sliding in from above.
                headView.layout(0,
                        (int) (pullDownY + pullUpY) - headView.getMeasuredHeight(),
                        headView.getMeasuredWidth(),
                        (int) (pullDownY + pullUpY));
            }
        }

        if (pullDownY + pullUpY <= 0) {
            Log.i("pppaa_f", "636 pp:" + (pullDownY + pullUpY) + " pullDownY:" + pullDownY + " pullUpY:" + pullUpY + " hh:" + headView.getMeasuredHeight());
            if (pullDownY + pullUpY < 0 && Math.abs((pullDownY + pullUpY)) > footView.getMeasuredHeight()) {
                Log.i("pppaa_f", "643 pp:" + (pullDownY + pullUpY) + " loadmoreView:" + footView.getMeasuredHeight());
                // Past the footer's height the content stops moving and stays shifted up by
                // exactly the footer height.
                pullableView.layout(0,
                        -footView.getMeasuredHeight(),
                        pullableView.getMeasuredWidth(),
                        pullableView.getMeasuredHeight() - footView.getMeasuredHeight());
            } else {
                Log.i("pppaa_f", "-----646 pp:" + (pullDownY + pullUpY) + " loadmoreView:" + footView.getMeasuredHeight());
                // Otherwise the content moves up with the pull, since pullUpY is negative.
                pullableView.layout(0,
                        (int) pullUpY,
                        pullableView.getMeasuredWidth(),
                        (int) pullUpY + pullableView.getMeasuredHeight());
            }
        } else {
            // Past the header's height the content stops moving and rests just below the fully
            // shown header.
            if (pullDownY + pullUpY > headView.getMeasuredHeight()) {
                Log.i("pppaa_f", "643 pp:" + (pullDownY + pullUpY) + " loadmoreView:" + footView.getMeasuredHeight());
                pullableView.layout(0,
                        headView.getMeasuredHeight(),
                        pullableView.getMeasuredWidth(),
                        pullableView.getMeasuredHeight() + headView.getMeasuredHeight());
            } else {
                Log.i("pppaa_f", "-----646 pp:" + (pullDownY + pullUpY) + " loadmoreView:" + footView.getMeasuredHeight());
                pullableView.layout(0,
                        (int) pullDownY,
                        pullableView.getMeasuredWidth(),
                        (int) pullDownY + pullableView.getMeasuredHeight());
            }
        }

        // The footer follows the content's bottom edge, or rests at the bottom of the content's
        // height once the pull-up passes its own height.
        if (pullDownY + pullUpY < 0 && Math.abs((pullDownY + pullUpY)) > footView.getMeasuredHeight())

        {
            footView.layout(0,
                    pullableView.getMeasuredHeight() - footView.getMeasuredHeight(),
                    footView.getMeasuredWidth(),
                    pullableView.getMeasuredHeight());
        } else

        {
            footView.layout(0,
                    (int) (pullDownY + pullUpY) + pullableView.getMeasuredHeight(),
                    footView.getMeasuredWidth(),
                    (int) (pullDownY + pullUpY) + pullableView.getMeasuredHeight()
                            + footView.getMeasuredHeight());
        }
        Log.i("pppaa", "639 w:" + logoView.getMeasuredWidth() + " h:" + logoView.getMeasuredHeight() +
                " ww:" + logoView.getWidth() + " hh:" + logoView.getHeight());
    }

    private void updateProgress() {
        if (null != circleView && (pullDownY + pullUpY <= headView.getMeasuredHeight() ||
                circleView.getAngle() < 360)) {

            // Maps the offset onto a full turn of the header's height; for example a 200 px header
            // and an offset of 50 gives 90 degrees, capped at 360, and a pull-up gives a negative
            // angle.
            int angle = (int) (360f / (headView.getMeasuredHeight()) * (pullDownY + pullUpY));
            angle = angle <= 360 ? angle : 360;
            circleView.setAngle(angle);
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * 定时向handler发送消息，驱动回弹
     */
    class MoveTimer {
        private MoveTask task;
        private Timer timer;
        private Handler handler;

        public MoveTimer(Handler handler) {
            this.handler = handler;
            timer = new Timer();
        }

        /**
         * Cancels any running task first, so only one task is ticking at a time; the single Timer
         * thread is reused for every start.
         */
        public void start(long period) {
            if (task != null) {
                task.cancel();
                task = null;
            }
            task = new MoveTask(handler);
            if (timer != null && task != null) {
                // 以毫秒为间隔时间
                timer.schedule(task, 0, period);
            }
        }

        /**
         * Cancels only the current task; the Timer thread stays alive for the next start.
         */
        public void stop() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        class MoveTask extends TimerTask {
            private Handler handler;

            public MoveTask(Handler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                // Runs on the Timer thread and only posts a message, so the offset changes and
                // requestLayout happen on the handler's thread.
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * 下拉刷新 上拉加载更多接口
     */
    public interface OnRefreshListener {
        /**
         * Called once per release in release-to-refresh with enough pull; the layout stays in the
         * refreshing state until finishRefresh is called.
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    private OnRefreshListener refreshListener;

    /**
     * Set on the first layout after the child views are looked up.
     */
    private boolean initialized = false;

}
