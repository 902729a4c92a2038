package com.android.sns.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.sns.sdk.constant.GlobalConstants;

/**
 * Last step of the launch: opens the game's activity and finishes.
 */
public class SnsSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setClassName(this, GlobalConstants.UNITY_ACTIVITY_NAME);
        startActivity(intent);
        finish();
    }
}
