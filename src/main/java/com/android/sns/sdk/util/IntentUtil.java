package com.android.sns.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.sns.sdk.activity.SnsProxyActivity;

public class IntentUtil {

    public static void startActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    /**
     * Opens SnsProxyActivity with the extras "type" (what it hosts, e.g. "game" or
     * "splashAsRewardVideo") and "id" (the message id), plus any extra given.
     */
    public static void startProxyActivity(Activity activity, String type, String msgId, Bundle extra) {
        Intent intent = new Intent(activity, SnsProxyActivity.class);
        if (extra != null) {
            intent.putExtras(extra);
        }
        intent.putExtra("type", type);
        intent.putExtra("id", msgId);
        activity.startActivity(intent);
    }
}
