package com.android.sns.sdk.http;

import java.util.Map;

/**
 * One gateway request for HttpClient: url, method ("GET", "POST" or "DOWNLOAD"), headers, body.
 * An encrypted request gets its answer Base64- and URL-encoded; any other gets plain text.
 */
public class HttpRequest {
    private String url;
    private final String method;
    private Map<String, String> headers;
    private String body;
    private boolean encrypted;

    public HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isPlainResponse() {
        return !encrypted;
    }
}
