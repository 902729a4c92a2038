/*
 * Immutable pair of an ErrorCode and a string. The static factories build the failure cases with a
 * null result, except responseError, so only success and response errors carry text.
 */
package com.android.sns.sdk.http;

import com.android.sns.sdk.constant.ErrorCode;

/**
 * Outcome of HttpClient.request: HTTP_OK with the body (or the saved file's path), or an error
 * code. A response error carries the HTTP status as its result.
 */
public class HttpResult {
    private final ErrorCode code;
    private final String result;

    public HttpResult(ErrorCode code, String result) {
        this.code = code;
        this.result = result;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    /**
     * Only HTTP_OK counts as success; check this before reading getResult, which is null for most
     * failures.
     */
    public boolean isSuccess() {
        return code == ErrorCode.HTTP_OK;
    }

    public static HttpResult networkError() {
        return new HttpResult(ErrorCode.NETWORK_ERROR, null);
    }

    public static HttpResult methodNotSupported() {
        return new HttpResult(ErrorCode.METHOD_NOT_SUPPORT, null);
    }

    public static HttpResult paramError() {
        return new HttpResult(ErrorCode.PARAM_ERROR, null);
    }

    public static HttpResult noContent() {
        return new HttpResult(ErrorCode.NO_CONTENT, null);
    }

    public static HttpResult emptyResult() {
        return new HttpResult(ErrorCode.EMPTY_RESULT, null);
    }

    /**
     * The HTTP status is kept as text, e.g. responseError("404") gives code RESPONSE_ERROR and
     * result "404".
     */
    public static HttpResult responseError(String status) {
        return new HttpResult(ErrorCode.RESPONSE_ERROR, status);
    }

    public static HttpResult requestError() {
        return new HttpResult(ErrorCode.REQUEST_ERROR, null);
    }
}
