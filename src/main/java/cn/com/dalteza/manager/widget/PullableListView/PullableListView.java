/*
 * A ListView that answers the pull layout's questions. It allows pulling down when it is empty or
 * scrolled to the very top, where the canPull flag decides. It allows pulling up when it is empty
 * or cannot scroll further down. It forwards pull start and end to an optional ActionCallback as
 * onConfirm and onCancel.
 */
package cn.com.dalteza.manager.widget.PullableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import cn.com.dalteza.manager.Fragment.callback.ActionCallback;
import cn.com.dalteza.manager.adapter.MessageAdapter;

public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context) {
		super(context);
	}
	public ActionCallback callback;
public void setCallback(ActionCallback callback){
	this.callback = callback;
}

	@Override
	public void onDown() {
		if(callback!=null){
			Log.i("pppp", "27 onDown");
		callback.onConfirm();
		}
		
	}

	@Override
	public void onUp() {
		if(callback!=null){
			Log.i("pppp", "35 onUp");
		callback.onCancel();
		}
	}

	@Override
	public boolean isCanPull() {
		if (getAdapter()  instanceof MessageAdapter) {
			MessageAdapter adapter = (MessageAdapter) getAdapter();
		}
		return canPull;
	}
	/**
	 * Starts true; the pull layout sets it true again on drags over 100 px and on every release.
	 */
	private boolean canPull = true;

	@Override
	public void setCanPull(boolean canPull) {
		Log.i("ggggc", "-----------75 isCanPull:"+canPull);
		this.canPull = canPull;	
	}
	
	@Override
	public boolean canPullDown() {
		Log.i("ggggc", "80 isCanPull:"+canPull);
		Log.i("aaacc", "80 -1:"+canScrollVertically(-1)+" 1:"+canScrollVertically(1)+" 0:"+canScrollVertically(0));
		// An empty list can always be pulled down, even with canPull false.
		if (getCount() == 0) {
			// 没有item的时候也可以下拉刷新
			Log.i("ggggc", "83 isCanPull:"+canPull);
			
			return true;
		} else if (canScrollVertically(-1)) {
			// 还能向上滚动时不能下拉刷新
			Log.i("ggggc", "90 isCanPull:"+canPull);
			
			return false;
		} else if (getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= 0) {
			Log.i("ggggc", "87 isCanPull:"+canPull);
			
			return canPull;
		}
		return true;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			// 没有item的时候也可以上拉加载
			Log.i("gghh", "69 isCanPull:"+canPull);
			return true;
		} else if (canScrollVertically(1)) {
			// 还能向下滚动时不能上拉加载
			Log.i("ggggc", "90 isCanPull:"+canPull);
			return false;
		}
		return true;
	}

}
