/*
 * Shows one cached advertisement image at start-up. It closes itself when nothing is cached, when
 * the image fails to load, when the skip text is tapped, or three seconds after a successful load.
 * fetchAdList stores the server's ad list as JSON in shared preferences. loadAd later reads that
 * list and picks the entry after the last shown index, wrapping to the start. A successful load
 * saves the time and index, which shouldShowAd reads to suppress a second showing on the same day.
 * The back key is swallowed, so the page leaves only through finish.
 */
package cn.com.dalteza.manager.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.model.entity.basis.ADEntityWrapper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.ui.util.ImageOptions;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.JsonUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.google.gson.reflect.TypeToken;

/**
 * 启动页
 */
public class AdvertisingActivity extends BaseActivity {

    /**
     * Raw JSON list read from preferences; it stays empty when nothing has been fetched yet.
     */
    private String adJson = "";
    private ArrayList<ADEntityWrapper.AdBeansBean> adBeans;
    /**
     * Index into adBeans of the ad on screen; the click listener reads it again later, so it must
     * match the image shown.
     */
    private int exhibitionPoint;
    private ImageView adImageView;
    private TextView skipTextView;
    /**
     * Runs the delayed finish on the thread that created the activity; onDestroy clears it.
     */
    private final Handler autoFinishHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because BaseActivity.onCreate reads this flag to decide
        // whether to run the silent update check; setting it afterwards would be too late.
        setTrackingEnabled(false);
        super.onCreate(savedInstanceState);
        initViews();
    }


    private void initViews() {
        setContentView(R.layout.basis_community_advertising);
        adImageView = (ImageView) findViewById(R.id.community_ad_image);
        skipTextView = (TextView) findViewById(R.id.community_ad_skip);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the page at once; any pending auto-finish is dropped in
                // onDestroy.
                finish();
            }
        });
        loadAd();
    }

    private void loadAd() {
        // Reads the JSON written by fetchAdList; an absent or empty value sends control to the
        // finish at the end of this method.
        adJson = SharedPrefs.getInstance().getString("KEY_AD_LIST");
        Log.d(pageName, "70 ad:" + adJson);
        if (!TextUtils.isEmpty(adJson)) {
            Type type = new TypeToken<List<ADEntityWrapper.AdBeansBean>>() {
            }.getType();
            adBeans = JsonUtil.fromJson(adJson, type);
            if (adBeans != null && adBeans.size() != 0) {
                // Advances the stored index, wrapping at the end. With 3 ads: no saved value (-1)
                // gives 0, 0 gives 1, and 2 gives 0. A stale index from a longer list, such as 5,
                // also resets to 0.
                exhibitionPoint = SharedPrefs.getInstance().getInt("KEY_AD_LAST_EXHIBITION_POINT", -1);
                if (exhibitionPoint < adBeans.size() - 1) {
                    exhibitionPoint++;
                } else {
                    exhibitionPoint = 0;
                }
                Log.d(pageName, "95 ad:" + adBeans.size() + " last_point:" + exhibitionPoint + " url:" + adBeans.get(exhibitionPoint).getAdPicUrl());
                // The stored picture path is made into a full URL; the listener's outcome decides
                // whether the page stays.
                ImageLoader.getInstance().displayImage(DeviceUtil.buildFullUrl(adBeans.get(exhibitionPoint).getAdPicUrl()), adImageView, ImageOptions.getRoundedOptions(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // Nothing is saved on failure, so the next launch computes the
                                // same index and tries that ad again.
                                finish();
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                adImageView.setImageBitmap(bitmap);
                                adImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The link is looked up at click time from the index of
                                        // the ad currently shown.
                                        String targetUrl = adBeans.get(exhibitionPoint).getAdLinkUrl();
                                        WebActivity.startWeb(AdvertisingActivity.this, targetUrl);
                                    }
                                });
                                // Time and index are recorded only after a successful display;
                                // they feed shouldShowAd and the next rotation.
                                SharedPrefs.getInstance().putLong("KEY_AD_LAST_EXHIBITION_TIME", System.currentTimeMillis());
                                SharedPrefs.getInstance().putInt("KEY_AD_LAST_EXHIBITION_POINT", exhibitionPoint);
                                // The three-second timer starts once the image is on screen, not
                                // when the page opens.
                                scheduleAutoFinish();
                            }
                        });
            } else {
                // A list that parses to null or to no entries closes the page immediately.
                finish();
            }
        } else {
            finish();
        }
    }

    private void scheduleAutoFinish() {
        // Delay of 3 * 1000 ms, that is three seconds.
        autoFinishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops every pending callback so finish is not posted against a page that was already
        // closed by skip or the system.
        autoFinishHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * fetch ad list from remote service, and store to local persistency layer
     */
    public static void fetchAdList() {
        // The request reports to the callback later. getTopActivity requires at least one
        // BaseActivity to be alive when this is called.
        AppEnvironment.getInstance().getApiRequests().getAppAd("2", new ResultCallback<ADEntityWrapper>() {
            @Override
            public void onSuccess(ADEntityWrapper responseWrapper) {
                // A null wrapper or null list leaves the previous cache in place. An empty list is
                // stored as-is and later makes loadAd finish at once.
                if (responseWrapper != null && responseWrapper.getAdBeans() != null) {
                    String adJson = JsonUtil.toJson(responseWrapper.getAdBeans());
                    Log.d("adad", "126 ad:" + adJson);
                    SharedPrefs.getInstance().putString("KEY_AD_LIST", adJson);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // On failure only the server's message is shown; the cached list is untouched.
                ToastUtil.showToast(errorMessage);
            }
        }, getTopActivity());
    }


    /**
     * should show ad to the client
     */
    public static boolean shouldShowAd() {
        // Defaults to showing when no time has been recorded (0) or when more than 24 hours have
        // passed.
        boolean shouldShow = true;
        long timeInMillis = SharedPrefs.getInstance().getLong("KEY_AD_LAST_EXHIBITION_TIME", 0L);
        // 86400000 ms is 24 hours.
        if (timeInMillis != 0 && System.currentTimeMillis() - timeInMillis <= 86400000) {
            // Within 24 hours, a match on day of month means the same calendar day. For example,
            // shown at 23:00 and checked at 08:00 the next morning is 9 hours but a different day,
            // so the ad shows. Shown at 08:00 and checked at 20:00 the same day, it does not.
            if (System.currentTimeMillis() - timeInMillis > 0) {
                Calendar now = Calendar.getInstance();
                Calendar lastExhibitionTime = Calendar.getInstance();
                lastExhibitionTime.setTimeInMillis(timeInMillis);
                if (now.get(Calendar.DAY_OF_MONTH) == lastExhibitionTime.get(Calendar.DAY_OF_MONTH)) {
                    shouldShow = false;
                }
            } else {
                // Zero or negative elapsed time, as after the clock was set back, also suppresses
                // the ad.
                shouldShow = false;
            }
        }
        return shouldShow;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AdvertisingActivity.class);
        // If an instance is already in the task, the activities above it are cleared and that
        // instance is reused rather than a second one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the user on the ad until skip or the timer closes it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
