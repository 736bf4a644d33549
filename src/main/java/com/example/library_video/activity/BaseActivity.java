/*
 * Hands the application context to AppContextHolder on every activity creation, so helpers that
 * read it later, such as the shake detector, find it already set.
 */
package com.example.library_video.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.library_video.util.AppContextHolder;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContextHolder.init(this.getApplication().getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
