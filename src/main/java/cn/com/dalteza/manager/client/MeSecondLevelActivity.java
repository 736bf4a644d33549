/*
 * Hosts one settings-style fragment in an empty layout, picked by the short "type" extra, and
 * forwards the "source", "param" and "ptyGuid" extras to it as fragment arguments. The static
 * launchers differ only in which extras they set. The activity stays registered on EventBus from
 * onCreate to onDestroy. On the sign-in page, type 9, the back key posts the event that closes
 * MeFirstActivity's sign-out page.
 */
package cn.com.dalteza.manager.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.Fragment.me.MeAmendPasswordFragment;
import cn.com.dalteza.manager.Fragment.me.MeFreeQrCodeFragment;
import cn.com.dalteza.manager.Fragment.me.MeInformationSettingFragment;
import cn.com.dalteza.manager.Fragment.me.MeQrCodeFragment;
import cn.com.dalteza.manager.Fragment.me.MeResetPasswordFragment;
import cn.com.dalteza.manager.Fragment.me.MeResetPhoneFragment;
import cn.com.dalteza.manager.Fragment.me.MeSettingNetworkFragment;
import cn.com.dalteza.manager.Fragment.word.MeSignInFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.model.entity.EventBusObject;

import de.greenrobot.event.EventBus;

public class MeSecondLevelActivity extends BaseActivity  {
	
	/**
	 * Read from the int "id" extra and only logged.
	 */
	private int pageId = 0;
	
	private short pageType = 0;
	
	/**
	 * Passed on as "source" to types 4 and 5. It is 0 when the launcher didn't set it.
	 */
	private short sourceType = 0;

	/**
	 * Passed on as "phone" to types 4 and 5, and null when the launcher didn't send "param".
	 * MainActivity sends the logged-in mobile, or "" when there is none.
	 */
	private String paramValue = "";
	
	/**
	 * Only type 9 uses it, as the sign-in fragment's "id" argument.
	 */
	private String ptyGuid = "";
	
	private BaseFragment currentFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.empty_layout);

		Intent intent = getIntent();
		pageId = intent.getIntExtra("id", 0);
		pageType = intent.getShortExtra("type", (short) 0);
		sourceType = intent.getShortExtra("source", (short) 0);
		paramValue = intent.getStringExtra("param");
		ptyGuid = intent.getStringExtra("ptyGuid");

		Log.i(pageName, "id:" + pageId + " type:" + pageType + " source:" + sourceType);

		// A recreated page gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			showPageFragment();
		}
	}

	private void showPageFragment() {

		// One Bundle is built up front, but only the types that need it set it as arguments. Types
		// 2, 3, 11 and 15 get none.
		Bundle args = new Bundle();

		// Unlisted types leave currentFragment null, so nothing is added and the page stays empty.
		switch (pageType) {
			case 2:
				currentFragment = new MeInformationSettingFragment();
				break;
			case 3:
				currentFragment = new MeResetPhoneFragment();
				break;
			case 4:
				currentFragment = new MeResetPasswordFragment();
				args.putShort("source", sourceType);
				args.putString("phone", paramValue);
				currentFragment.setArguments(args);
				break;
			case 5:
				currentFragment = new MeAmendPasswordFragment();
				args.putShort("source", sourceType);
				args.putString("phone", paramValue);
				currentFragment.setArguments(args);
				break;
			// Types 6 and 7 open the same network fragment and differ only in the fixed source, 1
			// or 2.
			case 6:
				currentFragment = new MeSettingNetworkFragment();
				args.putShort("source", (short) 1);
				currentFragment.setArguments(args);
				break;
			case 7:
				currentFragment = new MeSettingNetworkFragment();
				args.putShort("source", (short) 2);
				currentFragment.setArguments(args);
				break;
			case 9:
				currentFragment = new MeSignInFragment();
				args.putString("id", ptyGuid);
				currentFragment.setArguments(args);
				break;
			case 11:
				currentFragment = new MeQrCodeFragment();
				break;
			case 15:
				currentFragment = new MeFreeQrCodeFragment();
				break;
		}

		if (currentFragment != null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.enpty_frame_layout, currentFragment);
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
			if (100 == eventBusObj.getType()) {
				setStatusBarDark(true);
			}
		}
		if ("EVENT_STATE_USER_LOGIN_FAILURE".equals(eventBusObj.getKey())) {
			checkLoginExpiry();
		} else if ("EVENT_STATE_USER_LOGIN_FAILURE_FORCE".equals(eventBusObj.getKey())) {
			checkLoginExpiry();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the sign-in page, back posts EVENT_STATE_SIGN_CONVERT_STATE so MeFirstActivity's
			// type 10 page finishes too, then closes this page. False is returned without the
			// default handling running.
			if (pageType == 9) {
				EventBus.getDefault().post(new EventBusObject("EVENT_STATE_SIGN_CONVERT_STATE"));
				getSelf().finish();
				return false;
			}
			isResult = super.onKeyDown(keyCode, event);
		} else {
			isResult = super.onKeyDown(keyCode, event);
		}

		return isResult;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public static void launchWithId(Context context, int id, short type) {
		Intent intent = new Intent(context, MeSecondLevelActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and finishes what sits
		// above it. Every launcher here uses the same flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	public static void launchWithPtyGuid(Context context, String ptyGuid, short type) {
		Intent intent = new Intent(context, MeSecondLevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ptyGuid", ptyGuid);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	
	/**
	 * For types whose fragment reads "source". "param" is not sent, so paramValue ends up null.
	 */
	public static void launchWithSource(Context context, short type, short source) {
		Intent intent = new Intent(context, MeSecondLevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("type", type);
		intent.putExtra("source", source);
		context.startActivity(intent);
	}
	
	/**
	 * MainActivity calls this with type 4 and source 3 to open the reset-password page with the
	 * phone.
	 */
	public static void launchWithParam(Context context, short type, short source, String param) {
		Intent intent = new Intent(context, MeSecondLevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("type", type);
		intent.putExtra("source", source);
		intent.putExtra("param", param);
		context.startActivity(intent);
	}
	
	public static void launch(Context context, short type) {
		Intent intent = new Intent(context, MeSecondLevelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
}
