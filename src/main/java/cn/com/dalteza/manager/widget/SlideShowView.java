/*
 * Shows a paged ad banner with indicator dots that advances on its own. setAdData builds one image
 * page per ad, or a single placeholder page for an empty list, and sets the dots and a new
 * adapter. It then starts a single-thread scheduler whose task posts a message every six seconds
 * after a one-second delay, and the handler moves the pager on with wrap-around. The page listener
 * keeps currentIndex and the checked dot in step with the shown page, detaching from the window
 * shuts the timer down, and a tap opens the link of the ad at currentIndex.
 */
package cn.com.dalteza.manager.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.client.ServiceWebActivity;
import cn.com.dalteza.manager.model.entity.basis.ADEntityWrapper;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.DimenUtil;
import cn.com.dalteza.manager.ui.util.ImageOptions;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 轮播图片
 * 
 */
public class SlideShowView extends FrameLayout {

	private Context context;
	/**
	 * Position of the page on screen; read by the timer step and by taps.
	 */
	private int currentIndex = 0;
	private List<ADEntityWrapper.AdBeansBean> adList;
	private List<ImageView> imageViews; // 滑动的图片集合

	private RadioGroup pointerGroup; // 小圆点
	private ViewPager viewPager;

	private Handler handler = new SwitchHandler();

	// 定时任务
	private ScheduledExecutorService scheduler;

	// 图片轮播间隔
	private final int intervalSeconds = 6;

	private final int initialDelay = 1;

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	/**
	 * 启用自动轮播图
	 */
	public void startAutoScroll() {
		// Each call makes a new executor; the calls in this class only come when scheduler is
		// null.
		scheduler = Executors.newSingleThreadScheduledExecutor();

		// 延迟一秒后，每六秒切换一次图片显示
		scheduler.scheduleAtFixedRate(new ScrollTask(), initialDelay,
				intervalSeconds, TimeUnit.SECONDS);
	}

	/**
	 * The timer stops with the view leaving its window and starts again if it comes back.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (null == scheduler && null != adList) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (null != scheduler) {
			// shutdown stops later runs; clearing the field lets the next attach or data set start
			// a new scheduler.
			scheduler.shutdown();
			scheduler = null;
		}
	}

	/**
	 * 设置广告数据
	 */
	public void setAdData(List<ADEntityWrapper.AdBeansBean> adList,
			Context context) {
		this.context = context;
		setAdList(adList);
		// Pages are built with the view's own context, while the passed context is kept for
		// inflating dots and opening links.
		populateViews(getContext());
		if (null == scheduler) {
			startAutoScroll();
		}
	}

	/**
	 * 广告栏目数据设置
	 */
	private void setAdList(List<ADEntityWrapper.AdBeansBean> adList) {
		this.adList = adList;
		imageViews = new ArrayList<ImageView>();
	}

	private void populateViews(Context context) {
		if (null == adList || context == null) {
			return;
		}
		// The pager and dots are inflated once; a later data set refills them.
		if (null == viewPager) {
			LayoutInflater.from(context)
					.inflate(R.layout.layout_slideshow, this, true);
		}

		pointerGroup = (RadioGroup) findViewById(R.id.ad_pointer);

		// Old dots and pages are dropped before rebuilding, so a repeated setAdData does not stack
		// them.
		clearPointers();
		imageViews.clear();
		// An empty list still yields one placeholder page, but no dots, so the pager never has
		// zero pages.
		if (adList.size() == 0) {
			ImageView imageView = new ImageView(context);
			imageView
					.setBackgroundResource(R.drawable.pic_community_empty_ad);
			imageViews.add(imageView);
		} else {
			int index = 0;
			for (final ADEntityWrapper.AdBeansBean adBeansBean : adList) {

				ImageView imageView = new ImageView(context);
				if (TextUtils.isEmpty(adBeansBean.getAdPicUrl())) {
					imageView
							.setBackgroundResource(R.drawable.pic_community_empty_ad);
				} else {
					ImageLoader.getInstance().displayImage(
							DeviceUtil.buildFullUrl(adBeansBean.getAdPicUrl()),
							imageView, ImageOptions.getEmptyNoonOptions());
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews.add(imageView);

				// 设置小圆点
				addPointer(index);
				index++;
			}
		}

		// With zero or one ad the dots are hidden; INVISIBLE still reserves their space in the
		// layout.
		if (adList.size() <= 1) {
			pointerGroup.setVisibility(View.INVISIBLE);
		} else {
			pointerGroup.setVisibility(View.VISIBLE);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(new SlideAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// The shown page is kept across a refresh when it still exists. Example: currentIndex 4
		// with a new list of 3 pages falls back to 0.
		if (null == imageViews || imageViews.size() <= currentIndex) {
			currentIndex = 0;
		}
		viewPager.setCurrentItem(currentIndex);
	}

	private void clearPointers() {
		pointerGroup.removeAllViews();
	}

	/**
	 * 添加小圆点
	 */
	private void addPointer(int index) {
		RadioButton radioButton = (RadioButton) LayoutInflater.from(context)
				.inflate(R.layout.ad_item_radio_button, null);

		// The dot's id equals its position, and the first dot starts checked; onPageSelected finds
		// dots by child index.
		radioButton.setId(index);

		if (index == 0) {
			radioButton.setChecked(true);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DimenUtil.dpToPx(10f), DimenUtil.dpToPx(10f));
		int padding = DimenUtil.dpToPx(3f);
		radioButton.setPadding(padding, padding, padding, padding);
		radioButton.setLayoutParams(params);

		pointerGroup.addView(radioButton);
	}

	private class SwitchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// ScrollTask runs on the scheduler thread; this handler moves to the next page on the
			// thread that created the view, the one that also replaces the pages.
			// Wraps back to the first page. Example: 3 images, index 2 becomes 0.
			currentIndex = (currentIndex + 1) % imageViews.size();
			viewPager.setCurrentItem(currentIndex);
		}

	}

	private class SlideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity test works because instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}

		/**
		 * Pages are left in the container here; instantiateItem detaches a page from any old
		 * parent before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = imageViews.get(position);
			if (null != view && null != view.getParent()) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The link comes from the ad at currentIndex, the page on screen at tap time;
					// the size check covers the placeholder page of an empty list.
					if (null == context || null == adList) {
						return;
					}

					if (adList.size() <= currentIndex) {
						return;
					}

					ADEntityWrapper.AdBeansBean bean = adList.get(currentIndex);
					String linkUrl = bean.getAdLinkUrl();
					if (!TextUtils.isEmpty(linkUrl)) {
						ServiceWebActivity.startWithUrl(context, linkUrl);
					}

				}
			});
			((ViewPager) container).addView(view);
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * True once a release animation has started, false again when a new drag begins; it
		 * separates an idle state after a settle from one reached straight from a drag.
		 */
		boolean settling = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// Idle without a settle phase, as when a drag at an end page cannot move, makes
				// the last page jump to the first and the first page to the last.
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !settling) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !settling) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				settling = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				settling = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Tracking the selection here lets the timer continue from a page the user picked; the
			// child-count check covers the placeholder case, which has no dots.
			currentIndex = pos;
			if (null != pointerGroup && pointerGroup.getChildCount() > pos) {
				((RadioButton) pointerGroup.getChildAt(pos)).setChecked(true);
			}
		}
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// The task only posts a message; the page change happens on the handler's thread.
			synchronized (viewPager) {
				handler.obtainMessage().sendToTarget();
			}
		}

	}

}
