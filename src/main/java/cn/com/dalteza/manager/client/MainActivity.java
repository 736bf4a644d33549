/*
 * Builds the main screen in onCreate in a fixed order: cached login JSON is restored into App, the
 * tabs are built from three parallel arrays, the service-time age check runs, and a restart-login
 * intent may open the reset-password page and finish before push is started. A tap on a tab's
 * inner layout runs its dot animation and switches the tab. The change listener then records the
 * tab's title and broadcasts a tab code on EventBus. EventBus events set pending-tab flags that
 * onResume applies, and they change the unread count kept in App, which the badge shows.
 */
package cn.com.dalteza.manager.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.Fragment.company.CompanyFragment;
import cn.com.dalteza.manager.Fragment.me.MeFragment;
import cn.com.dalteza.manager.Fragment.personaldata.PersonalDataFragment;
import cn.com.dalteza.manager.Fragment.word.ManagerFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.push.PushUtil;
import cn.com.dalteza.manager.util.JsonUtil;
import com.example.library_video.util.AppUtils;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.widget.tab.FragmentTabHostEx;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * Hosts the four bottom tabs. It handles tab switching, the message badge on the Me tab, and
 * the back key. It also checks whether the stored service time is too old and a forced login is
 * due.
 */
public class MainActivity extends BaseActivity {
	
	// 是否登录
	private boolean isLogin = false;
	
	/**
	 * Its tab tags are the titles from tabTitles, so onTabChanged and the back-key check work with
	 * titles, not indexes.
	 */
	private FragmentTabHostEx tabHost;
    
    /*
     * 首页
     */
    private FrameLayout homeLayout;
    
    /**
     * fragmentClasses, tabIcons and tabTitles are parallel arrays indexed by tab position.
     * initTabs loops over fragmentClasses.length and reads the other two at the same index, so all
     * three must keep the same length and order.
     */
    private Class fragmentClasses[] = { 
    		ManagerFragment.class,
    		PersonalDataFragment.class,
    		CompanyFragment.class,
    		MeFragment.class };
    
    private int tabIcons[] = { 
    		R.drawable.icon_dock_index, 
    		R.drawable.icon_dock_number, 
    		R.drawable.icon_dock_rules, 
    		R.drawable.icon_dock_my };
    
    /**
     * Filled in onCreate from string resources, before initTabs reads it.
     */
    private String[] tabTitles = null;
    
    /**
     * The dot of the tab highlighted last. A tab click restores it before taking over the new
     * tab's views.
     */
    private ImageView selectedDotImage;

    /**
     * Set while each indicator is built, so after initTabs it holds the last tab's icon until the
     * first click replaces it.
     */
    private ImageView selectedIcon;

    // Community message red dot view
    View messageRedDot;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK. The other launchers below follow the same rule.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
	public static void launchWithLogin(Context context, boolean isLogin) {
		Intent intent = new Intent(context, MainActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Read back in onCreate into isLogin. launch() leaves it out, so it reads as false.
		intent.putExtra("isLogin", isLogin);
		context.startActivity(intent);
	}

	public static void launchRestartLogin(Context context) {
		// 2 is the only value handleRestartIntent acts on. An intent without the extra reads as 0
		// and is ignored.
		launchWithRestartLogin(context, 2);
	}

	private static void launchWithRestartLogin(Context context, int restartLogin) {
		Intent intent = new Intent(context, MainActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("ARG_RESTART_LOGIN", restartLogin);
		context.startActivity(intent);
	}

    // 记录当前选中的Tab标题Text
    private String currentTabTitle = "";

    // 是否需要在onResume时选中第三个tab
    private boolean pendingMessageTab = false;
    // 是否需要在onResume时选中首个tab
    private boolean pendingHomeTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_home);
        
        // 缓存的LoginInfo;
		String loginInfo = SharedPrefs.getInstance().getString("KEY_LOGIN_INFO");
		// When no login JSON has been saved, App's login entity is left untouched.
		if (!TextUtils.isEmpty(loginInfo)) {
			LoginEntityWrapper loginEntity = JsonUtil.fromJson(loginInfo, LoginEntityWrapper.class);
			App.getInstance().setLoginEntity(loginEntity);
		}

		tabTitles = new String[] { 
				getString(R.string.community_work_plat),
				getString(R.string.community_personal_data), 
				getString(R.string.community_company_title), 
				getString(R.string.community_mine) };
		
		isLogin = getIntent().getBooleanExtra("isLogin", false);

        tabHost = (FragmentTabHostEx) findViewById(android.R.id.tabhost);
        initTabs();
        checkServiceTime();
        handleRestartIntent(getIntent());
        // handleRestartIntent may already have opened the reset-password page and finished this
        // activity, in which case push is not started.
        if (isFinishing()) {
            return;
        }

        initPush();
    }

    // 初始化推送引擎
    private void initPush() {
        PushUtil.getInstance().initialize();
        // 重新启动推送服务
        PushUtil.getInstance().resumePush();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A restart-login launch can reach an instance that is already running, so the request is
        // handled the same way as in onCreate.
        handleRestartIntent(intent);
    }

    private void handleRestartIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int restartLogin = intent.getIntExtra("ARG_RESTART_LOGIN", 0);
        if (2 == restartLogin) {
        	String mobile = "";
        	// mobile stays "" when no one is logged in or the stored mobile is null or empty. It is
        	// read before saveServiceTime, which logs out.
        	if(UserSession.getInstance().isLoggedIn()) mobile = UserSession.getInstance().getLoginInfo().getEmpMobile();
        	if(TextUtils.isEmpty(mobile)) mobile = "";
            // With a server time in App, that time is saved as the service time; otherwise the
            // device clock is saved.
            String webResUrl = App.getInstance().getSignCode();
			if (!TextUtils.isEmpty(webResUrl)) {
				// Date(String) parses the text with the legacy Date.parse rules and throws
				// IllegalArgumentException when it cannot.
				Date webResponseDate = new Date(webResUrl);
				UserSession.getInstance().saveServiceTime(webResponseDate.getTime());
			} else {
				UserSession.getInstance().saveServiceTime(System.currentTimeMillis());
			}
            finishMainActivities();
            // 跳转到重置密码界面
			// Type 4 opens MeResetPasswordFragment in MeSecondLevelActivity, with source 3 and the
			// phone passed as its arguments.
			MeSecondLevelActivity.launchWithParam(MainActivity.this.getSelf(), (short) 4, (short) 3, mobile);
            // 当前界面需要finish
            finish();
        }
    }

    private void initTabs() {
        homeLayout = (FrameLayout) findViewById(R.id.home_view);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int len = fragmentClasses.length;
        for (int i = 0; i < len; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabIndicator(i));
            tabHost.addTab(tabSpec, fragmentClasses[i], null);
            View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
            // The tab view's own click listener is removed. Taps are then handled only by the
            // listener on the indicator's tab_item_layout, which plays the dot animation before
            // switching.
            tabView.setOnClickListener(null);
        }
        tabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId != null) {
                    currentTabTitle = tabId;
                    postTabChangeEvent();
                }
            }
        });
        // Set directly because selecting the tab that is already current may not fire the change
        // listener, and the back-key check needs the first title from the start.
        currentTabTitle = getString(R.string.community_work_plat);
		tabHost.setCurrentTab(0);
		// The click highlights the first tab's dot and icon at start, as a user tap would.
		tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_item_layout).performClick();
    }

    // Post Event BUS
    private void postTabChangeEvent() {
    	Log.i(pageName, "102 currentTab:" + currentTabTitle);
		// Maps the current title to a tab code. Index 0 sends 0, index 1 sends 5, index 2 sends 4,
		// index 3 sends 3, and a title that matches none sends 0. The length checks keep a shorter
		// tabTitles array from throwing.
		if (currentTabTitle.equals(tabTitles[0])) {
			EventBus.getDefault().post(new EventBusObject("EVENT_STATE_HOME_TAB_ITEM_CHANGE", 0));
		} else if (tabTitles.length > 1 && currentTabTitle.equals(tabTitles[1])) {
			EventBus.getDefault().post(new EventBusObject("EVENT_STATE_HOME_TAB_ITEM_CHANGE", 5));
		} else if (tabTitles.length > 2 && currentTabTitle.equals(tabTitles[2])) {
			EventBus.getDefault().post(new EventBusObject("EVENT_STATE_HOME_TAB_ITEM_CHANGE", 4));
		} else if (tabTitles.length > 3 && currentTabTitle.equals(tabTitles[3])) {
			EventBus.getDefault().post(new EventBusObject("EVENT_STATE_HOME_TAB_ITEM_CHANGE", 3));
		} else {
			EventBus.getDefault().post(new EventBusObject("EVENT_STATE_HOME_TAB_ITEM_CHANGE", 0));
		}
	}

    private View createTabIndicator(int position) {
		// 加载tab布局
		View tabIndicator = View.inflate(this, R.layout.item_home_tab, null);
		
		View indicator1 = null;
		View indicator2 = null;
		View indicator3 = null;
		View indicator4 = null;
		
		ImageView dotImage = null;

		// item_home_tab holds four sub-layouts, tab_1 to tab_4, each with its own dot image. Only
		// the one matching position becomes this tab's indicator.
		switch (position) {
			case 0:
				indicator1 = tabIndicator.findViewById(R.id.tab_1);
				dotImage = (ImageView) indicator1.findViewById(R.id.tab_blue_dot_img1);
				break;
			case 1:
				indicator2 = tabIndicator.findViewById(R.id.tab_2);
				dotImage = (ImageView) indicator2.findViewById(R.id.tab_blue_dot_img2);
				break;
			case 2:
				indicator3 = tabIndicator.findViewById(R.id.tab_3);
				dotImage = (ImageView) indicator3.findViewById(R.id.tab_blue_dot_img3);
				break;
			case 3:
				indicator4 = tabIndicator.findViewById(R.id.tab_4);
				dotImage = (ImageView) indicator4.findViewById(R.id.tab_blue_dot_img4);
				break;
			default:
				indicator1 = new View(this);
				dotImage = new ImageView(this);
				break;
		}

		// Picks whichever holder the switch filled. For position 2, indicator1 and indicator2 are
		// null, so indicator3 is used.
		View currentIndicator = indicator1 != null ? indicator1 : indicator2 != null ? indicator2 : indicator3 != null ? indicator3 : indicator4;

		final ImageView iconImage = (ImageView) currentIndicator.findViewById(R.id.ivIcon);
		iconImage.setImageResource(tabIcons[position]);

		TextView title = (TextView) currentIndicator.findViewById(R.id.txtName);
		title.setText(tabTitles[position]);
		
		selectedIcon = iconImage;
		
		// Final copies let the click listener keep this tab's own dot and icon.
		final ImageView dotView = dotImage;

		((RelativeLayout) currentIndicator.findViewById(R.id.tab_item_layout)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 还原之前点击的tab
						if (selectedDotImage != null) {
							// This runs before the fields are reassigned, so it restores the
							// previous tab: its animation stops, its dot hides and its icon shows
							// again.
							selectedDotImage.clearAnimation();
							selectedDotImage.setVisibility(View.INVISIBLE);
							selectedIcon.setVisibility(View.VISIBLE);
						}
						// 当前点击的tab
						selectedDotImage = dotView;
						selectedIcon = iconImage;

						dotView.setVisibility(View.VISIBLE);

						Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.tag_item_shade);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Hides whichever icon is selected when the animation ends. After
								// a quick second tap that is the newer tab's icon; the earlier one
								// was already restored by the restore step.
								if (selectedIcon != null) {
									selectedIcon.setVisibility(View.INVISIBLE);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});

						dotView.startAnimation(anim);
						// The change listener then sees the new title and posts the tab event.
						tabHost.setCurrentTab(position);
					}
				});
		
		// Only the Me tab, where the messages page opens, carries the message red dot.
		if (position == 3) messageRedDot = currentIndicator.findViewById(R.id.community_message_item_red_dot);

		final ViewGroup parent = (ViewGroup) currentIndicator.getParent();
		
		// A view that still has a parent can't be added to another one, so the chosen sub-layout
		// is detached from the inflated container before the tab host uses it.
		if (parent != null) parent.removeAllViews();

		return currentIndicator;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如有待选中的tab，重新设置该tab为选中状态
        selectPendingMessageTab();
        selectPendingHomeTab();
        // 刷新页面红点状态
        updateMessageBadge(App.getInstance().getSignType());
        // Re-announces the current tab on every resume, not only when the tab changes.
        postTabChangeEvent();

        EventBus.getDefault().post(new EventBusObject("EVENT_STATE_RED_DOT_STATE"));

    }
    
    private void selectPendingHomeTab() {
		// The flag is cleared only after the click, so a null tabHost leaves it pending for the
		// next resume.
		if (pendingHomeTab && tabHost != null) {
			tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_item_layout).performClick();
			pendingHomeTab = false;
		}
	}

    // 如有待选中的第三个tab，重新设置该tab为选中状态
    private void selectPendingMessageTab() {
        if (pendingMessageTab && tabHost != null) {
            // Clicks the tab at index 2, which fragmentClasses fills with CompanyFragment.
            tabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_item_layout).performClick();
            pendingMessageTab = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 消息接收
     **/
    public void onEventMainThread(EventBusObject eventObject) {

        // EventBus delivers this on the main thread, so the badge views can be changed here
        // directly.
        if ("EVENT_STATE_USER_EXIT".equals(eventObject.getKey())) {
            updateMessageBadge(App.getInstance().getSignType());
        }

        //messageCount change
        if ("EVENT_STATE_MESSAGE_COUNT_CHANGE".equals(eventObject.getKey())) {
            updateMessageBadge(App.getInstance().getSignType());
        }

        if ("EVENT_STATE_MESSAGE_PUSH_CHANGE".equals(eventObject.getKey())) {
            //如果当前界面是message Page 新消息数量逻辑不由这里来控制
            //如果当前不是messageTab 未读数量++
            Activity top = getTopActivity();
            // MeFirstActivity with type 12 shows MessageFragment. While it is on top, only an add
            // event is posted, and the stored count is left to that page.
            if (top instanceof MeFirstActivity && top.getIntent().getShortExtra("type", (short) 0) == 12) {
                EventBus.getDefault().post(new EventBusObject("EVENT_STATE_MESSAGE_ADD_CHANGE"));
            } else {
               // Outside the messages page, each push raises the stored unread count by one and
               // refreshes the badge.
               int newCount = App.getInstance().getSignType() + 1;
               // Stored before updateMessageBadge runs, because the badge text is read from App
               // rather than from the argument. For a count of 3, this stores 4 and shows "4".
               App.getInstance().setSignType(newCount);
               updateMessageBadge(newCount);
            }
        }
    }
    
    /**
     * EventBus calls this on the posting thread. It only records flags; the tab clicks happen
     * later in onResume.
     */
    public void onEvent(EventBusObject eventBusObject) {

		if ("EVENT_STATE_HOME_TAB_CONTENT_CHANGE".equals(eventBusObject.getKey()) && tabHost != null) {
            // Type 2 asks for tab index 2 and type 0 for tab 0. The flag is set only when that tab
            // is not already current, and any other type changes nothing.
            if (2 == eventBusObject.getType()) {
                if (tabHost.getCurrentTab() != 2) {
                    pendingMessageTab = true;
                } else {
                    pendingMessageTab = false;
                }
            } else if (0 == eventBusObject.getType()) {
                if (tabHost.getCurrentTab() != 0) {
                    pendingHomeTab = true;
                } else {
                    pendingHomeTab = false;
                }
			}
		}
        // Both login-failure events lead to the same expiry check.
        if ("EVENT_STATE_USER_LOGIN_FAILURE".equals(eventBusObject.getKey())) {
			Log.i("vcvcvc", "336 ");
			checkLoginExpiry();
		} else if ("EVENT_STATE_USER_LOGIN_FAILURE_FORCE".equals(eventBusObject.getKey())) {
			Log.i("vcvcvc", "340");
            // 强制重新登录
			checkLoginExpiry();
        }
        
    }
    
	public void checkServiceTime() {
		// 0 means no service time has been stored yet.
		final long sharedServiceTime = SharedPrefs.getInstance().getLong("KEY_SERVICE_TIME_INFO", 0L);
		String webResUrl = App.getInstance().getSignCode();
		// Example: with a stored time of 1,000,000,000,000, forceLogin runs once the compared time
		// exceeds 1,001,296,000,000. With nothing stored, the device clock only has to exceed
		// 1,296,000,000.
		if (TextUtils.isEmpty(webResUrl)) {
			final long serviceTime = System.currentTimeMillis();
			if (serviceTime > 1296000000L + sharedServiceTime) {
				forceLogin(serviceTime);
			}
		} else {
			Date webResponseDate = new Date(webResUrl);
			// The first server time seen is only stored as the baseline, and no forced login
			// happens on that run.
			if (sharedServiceTime == 0L) {
				SharedPrefs.getInstance().putLong("KEY_SERVICE_TIME_INFO", webResponseDate.getTime());
			} else if (webResponseDate.getTime() > 1296000000L + sharedServiceTime) {
				forceLogin(webResponseDate.getTime());
			}
			Log.i("ForcedRestart", "dt:" + (webResponseDate.getTime() - sharedServiceTime));
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration lasts from onCreate to here, so events also arrive while the activity is
        // paused or stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed here, so the default handling that would finish the
        // activity does not run.
        boolean result = true;
        // 拦截返回键：非首页tab时回到首页，否则退到后台
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On any tab but the first, back returns to the first tab and replays its click
            // animation. On the first tab, the task goes to the background without finishing this
            // activity.
            if (currentTabTitle != null && !currentTabTitle.equals(tabTitles[0]) && tabHost != null) {
                tabHost.setCurrentTab(0);
                tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_item_layout).performClick();
            } else {
                moveTaskToBack(true);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void updateMessageBadge(int allCount) {
        if (tabHost != null) {
        	// The badge is found in the fourth tab's view by index.
        	View view = tabHost.getTabWidget().getChildTabViewAt(3);
        	if (view != null) {
        		// A positive count shows the red dot with the number. Zero or less hides it, and
        		// GONE also frees its layout space.
        		if (allCount > 0) {
            		TextView redTextView = (TextView) view.findViewById(R.id.community_message_item_red_dot);
            		redTextView.setVisibility(View.VISIBLE);
					AppUtils.setText(redTextView, String.valueOf(App.getInstance().getSignType()));
                }
                else 
                    view.findViewById(R.id.community_message_item_red_dot).setVisibility(View.GONE);
        	}
        }
    }
}
