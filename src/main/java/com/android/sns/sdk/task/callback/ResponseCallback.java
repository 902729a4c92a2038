package com.android.sns.sdk.task.callback;

import com.android.sns.sdk.constant.ErrorCode;

/**
 * Answer of an HttpRequestTask: the entry built from the body with HTTP_OK, or null with the
 * failure's code. T needs a public (String) constructor. Called on a worker thread.
 */
public interface ResponseCallback<T> {
    void onResponse(T entry, ErrorCode errorCode);
}
