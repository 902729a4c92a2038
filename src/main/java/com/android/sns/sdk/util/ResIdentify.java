package com.android.sns.sdk.util;

import android.content.Context;

/**
 * Resource ids by name, in the package of the given context (0 when there is none).
 */
public class ResIdentify {

    public static int getLayoutIdentify(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getRawIdentify(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
