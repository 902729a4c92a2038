package com.android.sns.sdk.util;

import android.util.Log;

public class LibraryLoader {

    /**
     * A library that is missing or fails to link is logged, and the start goes on without it.
     */
    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.w("LibraryLoader", "library " + name + " not loaded: " + e.getMessage());
        }
    }
}
