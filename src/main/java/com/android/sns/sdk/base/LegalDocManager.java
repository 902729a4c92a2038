/*
 * Fetches legal documents and an age-rating entry over HTTP and keeps them in a "proto" folder
 * under the app's files directory, with flags and versions in the "imp" preferences.
 * checkLegalDocs drives the flow. For each of the keys "privacy" and "proto" it asks isProtoValid
 * and refetches only when the stored copy is missing or out of date, while the age entry is
 * fetched on every call. Each fetch builds a GET request with buildRequest and runs it as a work
 * task through SDKTaskManager. On a usable response it caches the result in GlobalEntryHolder,
 * writes it with saveProtoFile and reports true, otherwise false, to the optional callback.
 */
package com.android.sns.sdk.base;

import android.content.Context;
import android.util.ArrayMap;

import com.android.sns.sdk.http.HttpRequest;
import com.android.sns.sdk.http.RequestParams;
import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.encrypt.Base64Util;
import com.android.sns.sdk.entry.AgeAppropriateEntry;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.NormalStringEntry;
import com.android.sns.sdk.task.HttpRequestTask;
import com.android.sns.sdk.task.SDKTaskManager;
import com.android.sns.sdk.task.callback.ResponseCallback;
import com.android.sns.sdk.util.SharedPreferenceUtil;
import com.android.sns.sdk.util.StreamUtil;
import com.android.sns.sdk.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class LegalDocManager {

    public static void fetchAgeAppropriate(Context context, final ResultCallback callback) {
        HttpRequest httpRequest = buildRequest(StringUtil.buildAgeUrl(context));
        HttpRequestTask task = new HttpRequestTask(httpRequest).with(new ResponseCallback<AgeAppropriateEntry>() {
            @Override
            public void onResponse(AgeAppropriateEntry ageAppropriateEntry, ErrorCode errorCode) {
                // A null entry and an entry without a result both count as failure: nothing is
                // cached or written and the callback gets false.
                if (ageAppropriateEntry != null && ageAppropriateEntry.haveResult()) {
                    GlobalEntryHolder.getInstance().cacheAgeAppropriate(ageAppropriateEntry);
                    // The content goes through the same saveProtoFile path as the legal documents,
                    // so it also gets an "appropriate" flag and version entry.
                    SharedPreferenceUtil.saveIntValue(context, "imp", "age", ageAppropriateEntry.getAge());
                    saveProtoFile(context, "appropriate", ageAppropriateEntry.getContent());

                    if (callback != null) {
                        callback.onResult(true);
                    }

                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
        SDKTaskManager.getInstance().executeWorkTask(task);
    }

    /**
     * Valid only when the flag is set, a stored version exists, the stored version is not below
     * the last known one, and the file exists. A missing version reads -1 and fails. Stored 4 with
     * last 4 passes; stored 3 with last 4 fails.
     */
    public static boolean isProtoValid(Context context, String key) {
        boolean isProtoSigned = SharedPreferenceUtil.getBooleanValue(context, "imp", key);

        int protoSignVersion = SharedPreferenceUtil.getIntValue(context, "imp", key + "_lsv", -1);
        int lastSignVersion = GlobalEntryHolder.getInstance().getLastProtoVersion(key);
        boolean protoAvailable = (protoSignVersion != -1 && protoSignVersion >= lastSignVersion);

        // Same directory and name that saveProtoFile writes to, so a document counts as present
        // only after it has been saved at least once.
        File f = new File(context.getFilesDir() + "/proto", key);
        boolean fileExisted = f.exists();

        return isProtoSigned && protoAvailable && fileExisted;
    }

    public static void checkLegalDocs(Context context) {

        if (!isProtoValid(context, "privacy")) {
            fetchLaw(context, "privacy", null);
        }

        if (!isProtoValid(context, "proto")) {
            fetchLaw(context, "proto", null);
        }
        // The age entry has no validity check and is requested on every call; because the
        // callbacks are null, the results are only cached and stored.
        fetchAgeAppropriate(context, null);
    }

    private static void saveProtoFile(Context context, String filename, String content) {
        try {
            String protoPath = context.getFilesDir() + "/proto";
            File file = new File(protoPath);
            // mkdir creates only this last folder; the files directory returned by getFilesDir
            // already exists.
            if (!file.exists()) {
                file.mkdir();
            }
            File f = new File(protoPath, filename);
            InputStream inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
            StreamUtil.saveStreamToFile(inputStream, f);
            // The flag and version are written only after the file save returns, so if writing
            // throws, isProtoValid keeps failing and the next checkLegalDocs fetches again. The
            // version saved is whatever GlobalEntryHolder holds now; if that later rises, the
            // stored value falls below it and the document is refetched.
            SharedPreferenceUtil.saveBooleanValue(context, "imp", filename, true);
            int version = GlobalEntryHolder.getInstance().getLastProtoVersion(filename);
            SharedPreferenceUtil.saveIntValue(context, "imp", filename + "_lsv", version);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void fetchLaw(Context context, final String key, final ResultCallback callback) {
        HttpRequest httpRequest = buildRequest(RequestParams.buildPolicyUrl(key));
        HttpRequestTask task = new HttpRequestTask(httpRequest).with(new ResponseCallback<NormalStringEntry>() {
            @Override
            public void onResponse(NormalStringEntry cacheSignEntry, ErrorCode errorCode) {
                // A response with an empty message is treated like a failed request.
                if (cacheSignEntry != null && StringUtil.isNotEmptyString(cacheSignEntry.getMessage())) {
                    GlobalEntryHolder.getInstance().cacheLaw(key, cacheSignEntry.getMessage());
                    saveProtoFile(context, key, cacheSignEntry.getMessage());
                    if (callback != null) {
                        callback.onResult(true);
                    }

                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });

        SDKTaskManager.getInstance().executeWorkTask(task);
    }

    private static HttpRequest buildRequest(String url) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        // The Content-Type value is kept encoded in GlobalConstants and decoded each time a
        // request is built.
        String contentType = Base64Util.decode(GlobalConstants.HEADER_CONTENT_TYPE_VALUE);
        headers.put("Content-Type", contentType);

        HttpRequest httpRequest = new HttpRequest(url, "GET");
        httpRequest.setEncrypted(true);
        httpRequest.setHeaders(headers);
        return httpRequest;
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
