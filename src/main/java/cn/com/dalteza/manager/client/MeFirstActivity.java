/*
 * Hosts one fragment in an empty layout, chosen by the short "type" extra that the static
 * launchers set, and hands a SignEntityWrapper to the sign-out page when one was sent. It listens
 * on EventBus from onCreate to onDestroy. The sign-out page closes when the sign-convert event is
 * posted, and login-failure events lead to the login-expiry check.
 */
package cn.com.dalteza.manager.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.Fragment.me.AddressBookFragment;
import cn.com.dalteza.manager.Fragment.me.MeInformationFragment;
import cn.com.dalteza.manager.Fragment.me.MeSettingFragment;
import cn.com.dalteza.manager.Fragment.me.MeSystemInfoFragment;
import cn.com.dalteza.manager.Fragment.me.MeWeChatInfoFragment;
import cn.com.dalteza.manager.Fragment.message.MessageFragment;
import cn.com.dalteza.manager.Fragment.word.MeSignFragment;
import cn.com.dalteza.manager.Fragment.word.MeSignOutFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.square.SignEntityWrapper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class MeFirstActivity extends BaseActivity  {
	
	/**
	 * Chooses the fragment in showPageFragment. MainActivity treats type 12 on top as the messages
	 * page.
	 */
	private short pageType = 0;
	
	/**
	 * Read from the "id" extra and only logged here.
	 */
	private String pageId = "";
	
	private SignEntityWrapper signEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.empty_layout);

		Intent intent = getIntent();
		pageId = intent.getStringExtra("id");
		pageType = intent.getShortExtra("type", (short) 0);
		
		// Every launcher below puts at least "type", so getExtras() returns a bundle for them. The
		// instanceof check also turns a missing "object" into a null signEntity.
		Serializable obj = getIntent().getExtras().getSerializable("object");
		
		if(obj instanceof SignEntityWrapper) {
			signEntity = (SignEntityWrapper) obj;
		}

		Log.i(pageName, "id:" + pageId + " type:" + pageType);

		// A recreated page gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			showPageFragment();
		}
	}

	private void showPageFragment() {
		BaseFragment baseFragment = null;

		// Types without a case leave the page empty. Type 10 is the only one given arguments:
		// signEntity under "SignEntityWrapper", null when none was sent.
		switch (pageType) {
			case 1:
				baseFragment = new MeInformationFragment();
				break;
			case 5:
				baseFragment = new MeSettingFragment();
				break;
			case 8:
				baseFragment = new MeSignFragment();
				break;
			case 10:
				baseFragment = new MeSignOutFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("SignEntityWrapper", signEntity);
				baseFragment.setArguments(bundle);
				break;
			case 12:
				baseFragment = new MessageFragment();
				break;
			case 13:
				baseFragment = new AddressBookFragment();
				break;
			case 14:
				baseFragment = new MeSystemInfoFragment();
				break;
			case 16:
				baseFragment = new MeWeChatInfoFragment();
				break;
		}

		if (baseFragment != null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.enpty_frame_layout, baseFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		setStatusBarDark(true);
	}

	public void onEvent(EventBusObject eventBusObj) {
		if ("EVENT_STATE_HOME_TAB_ITEM_CHANGE".equals(eventBusObj.getKey())) {
			// Only type 100 of this event re-applies the dark status bar.
			if (100 == eventBusObj.getType()) {
				setStatusBarDark(true);
			}
		} else if ("EVENT_STATE_SIGN_CONVERT_STATE".equals(eventBusObj.getKey())) {
			
			// The event is posted when back leaves MeSecondLevelActivity's type 9 page. Only the
			// sign-out page, type 10, closes on it.
			switch (pageType) {
				case 10:
					finish();
					break;
			}
			
		}
		if ("EVENT_STATE_USER_LOGIN_FAILURE".equals(eventBusObj.getKey())) {
			checkLoginExpiry();
		} else if ("EVENT_STATE_USER_LOGIN_FAILURE_FORCE".equals(eventBusObj.getKey())) {
			checkLoginExpiry();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public static void launchByType(Context context, short type) {
		Intent intent = new Intent(context, MeFirstActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and finishes the
		// activities above it, instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A push opens this page from the push service's context, outside any activity.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	public static void launchWithId(Context context, String id, short type) {
		Intent intent = new Intent(context, MeFirstActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	public static void launchWithSign(Context context, short type, SignEntityWrapper signEntity) {
		Intent intent = new Intent(context, MeFirstActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("type", type);
		Bundle bundle = new Bundle();
		// Read back in onCreate as "object". Only type 10 uses it.
		bundle.putSerializable("object", signEntity);
		intent.putExtras(bundle);
		
		context.startActivity(intent);
	}
}
