package com.android.sns.sdk.constant;

/**
 * Outcome of a gateway request, handed to ResponseCallback.onResponse.
 */
public enum ErrorCode {
    HTTP_OK,
    NETWORK_ERROR,
    METHOD_NOT_SUPPORT,
    PARAM_ERROR,
    NO_CONTENT,
    EMPTY_RESULT,
    RESPONSE_ERROR,
    REQUEST_ERROR
}
