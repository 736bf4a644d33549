// Stand-in for Umeng share's WXCallbackActivity, the screen WeChat calls back with a share's reply.
// There is no WeChat SDK here to read that reply, so the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
