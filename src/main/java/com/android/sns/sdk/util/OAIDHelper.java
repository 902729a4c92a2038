package com.android.sns.sdk.util;

import android.content.Context;
import android.util.Log;

import com.android.sns.sdk.task.SDKTaskManager;

import java.lang.reflect.Method;

/**
 * Reads the device's OAID from the provider named by PROVIDER (a class with a static
 * {@code String getOAID(Context)}), on an SDK worker thread. Without a provider nothing is called back.
 */
public class OAIDHelper {

    private static final String PROVIDER = "sns.stub.oaid.OaidProvider";

    public interface IOaidUpdate {
        void update(String oaid);
    }

    public static void initOAID(final Context context, final IOaidUpdate callback) {
        final Context appContext = context.getApplicationContext();
        SDKTaskManager.getInstance().executeWorkTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = Class.forName(PROVIDER).getMethod("getOAID", Context.class);
                    String oaid = (String) method.invoke(null, appContext);
                    if (callback != null) {
                        callback.update(oaid);
                    }
                } catch (Exception e) {
                    Log.w("OAIDHelper", "no OAID provider: " + e);
                }
            }
        });
    }
}
