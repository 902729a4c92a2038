/*
 * Executes an HttpRequest synchronously on whatever thread runs it, then turns the response body
 * into a typed object by reflection and reports it with an ErrorCode. The callback is read only
 * after the request finishes, and yields one of three outcomes: the transport code on failure,
 * EMPTY_RESULT when no object could be built, or HTTP_OK with the object. Without a callback the
 * request still goes out and its result is dropped.
 */
package com.android.sns.sdk.task;

import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.http.HttpClient;
import com.android.sns.sdk.http.HttpRequest;
import com.android.sns.sdk.http.HttpResult;
import com.android.sns.sdk.task.callback.ResponseCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Runs one request through HttpClient and hands the answer to its callback. The entry type T is
 * read from the callback class's ResponseCallback<T> declaration and built with T(String body).
 */
public class HttpRequestTask implements Runnable {
    private final HttpRequest request;
    /**
     * Not final, because with() sets it after construction; null means nobody hears the result.
     */
    private ResponseCallback<?> callback;

    public HttpRequestTask(HttpRequest request) {
        this.request = request;
    }

    public <T> HttpRequestTask with(ResponseCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void run() {
        HttpResult result = HttpClient.getInstance().request(request);
        if (callback == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        ResponseCallback<Object> target = (ResponseCallback<Object>) callback;
        if (!result.isSuccess()) {
            target.onResponse(null, result.getCode());
            return;
        }
        Object entry = buildEntry(result.getResult());
        if (entry == null) {
            target.onResponse(null, ErrorCode.EMPTY_RESULT);
            return;
        }
        target.onResponse(entry, ErrorCode.HTTP_OK);
    }

    /**
     * Null when T cannot be learned or its constructor fails on the body.
     */
    private Object buildEntry(String body) {
        // The type comes from the callback's runtime class; e.g. for new
        // ResponseCallback<Config>() {} this yields Config, and Config(String) then receives the
        // raw body.
        Class<?> type = entryType(callback.getClass());
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(String.class).newInstance(body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Class<?> entryType(Class<?> cls) {
        // Walks up the superclasses because the ResponseCallback<T> declaration may sit on a
        // parent; at each level only directly implemented interfaces are examined.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseCallback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        return (Class<?>) arg;
                    }
                    if (arg instanceof ParameterizedType) {
                        // A generic T such as List<String> gives its raw class, which then needs
                        // its own public (String) constructor.
                        return (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                }
            }
        }
        return null;
    }
}
