/*
 * Activity with no behaviour of its own; creation passes straight to the library callback
 * activity.
 */
package cn.com.dalteza.manager.Dev.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
