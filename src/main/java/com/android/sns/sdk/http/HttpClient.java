package com.android.sns.sdk.http;

import android.content.Context;

import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.encrypt.MyBase64Utils;
import com.android.sns.sdk.encrypt.UrlHashUtil;
import com.android.sns.sdk.util.NetworkUtil;
import com.android.sns.sdk.util.StreamUtil;
import com.android.sns.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 默认采用HttpURLConnection实现，不使用apache.client
 */
public class HttpClient {

    /**
     * InstanceHolder.instance is still null only while the holder's static initializer runs the
     * first construction. Any later construction, such as through reflection, throws, so
     * getInstance() stays the single instance.
     */
    private HttpClient() {
        if (InstanceHolder.instance != null) {
            throw new RuntimeException("class don't need new instance");
        }
    }

    /**
     * 统一请求方法入口, when need use HttpClient, invoke the function
     *
     * @param httpRequest http请求
     * @return HttpResult 请求结果
     */
    public HttpResult request(HttpRequest httpRequest) {

        Context context = SnsApplicationCtrl.getInstance().getApplicationContext();
        // The network check comes before method dispatch, so an offline device gets networkError
        // even for an unsupported method.
        if (!NetworkUtil.isNetworkValid(context)) {
            return HttpResult.networkError();
        }

        if ("GET".equalsIgnoreCase(httpRequest.getMethod())) {
            return get(httpRequest);
        } else if ("POST".equalsIgnoreCase(httpRequest.getMethod())) {
            return post(httpRequest);
        } else if ("DOWNLOAD".equalsIgnoreCase(httpRequest.getMethod())) {
            return download(httpRequest);
        }

        // Method names match case-insensitively, and any other value ends here.
        return HttpResult.methodNotSupported();
    }

    public static HttpClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * an internal class extends Object holds the instance of HttpClient,
     * when an new instance need.
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance() call, and JVM class
         * initialization runs this constructor exactly once.
         */
        private static volatile HttpClient instance = new HttpClient();
    }

    /**
     * get请求入口
     *
     * @param httpRequest http请求
     * @return HttpResult 请求结果
     */
    public HttpResult get(HttpRequest httpRequest) {

        if (httpRequest == null || !StringUtil.isNotEmptyString(httpRequest.getUrl())) {
            return HttpResult.paramError();
        }

        HttpURLConnection connection = null;

        try {
            connection = openConnection(httpRequest, "GET");
            connection.connect();
            int resultCode = connection.getResponseCode();

            if (resultCode == 200) {

                String result = StreamUtil.inputStreamToString(connection.getInputStream());
                // Bodies arrive Base64- and URL-encoded unless the request is marked plain. If
                // decoding fails, the result is "", which becomes emptyResult below.
                if (!httpRequest.isPlainResponse()) {
                    result = decodeResponse(result);
                }

                // An empty body, or one that decodes to empty, is reported as emptyResult rather
                // than HTTP_OK.
                return StringUtil.isNotEmptyString(result) ? new HttpResult(ErrorCode.HTTP_OK, result) : HttpResult.emptyResult();
            } else if (resultCode == 204) {
                return HttpResult.noContent();
            } else if (resultCode == 302 || resultCode == 301) {
                // The Location value overwrites the caller's HttpRequest URL. The new request
                // reuses the same headers and plain-response flag.
                String redirect = connection.getHeaderField("Location");
                httpRequest.setUrl(redirect);
                return get(httpRequest);
            } else {
                return HttpResult.responseError(resultCode + "");
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This finally block runs after the return value is built, so the body has already
            // been read before disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached only after one of the exceptions above was caught, so every I/O failure maps to
        // requestError.
        return HttpResult.requestError();
    }

    /**
     * 文件下载
     *
     * @param httpRequest http请求
     * @return HttpResult 请求结果
     */
    public HttpResult download(HttpRequest httpRequest) {
        if (httpRequest == null || !StringUtil.isNotEmptyString(httpRequest.getUrl())) {
            return HttpResult.paramError();
        }
        try {
            URL url = new URL(httpRequest.getUrl());
            // A plain URLConnection is used here, so the request's headers are not applied and no
            // status code is checked.
            URLConnection connection = url.openConnection();

            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Charset", "UTF-8");

            InputStream inputStream = connection.getInputStream();

            // The file name is a hash of the URL, so downloading the same URL again writes to the
            // same cache path. The success payload is that path, not the content.
            String filename = UrlHashUtil.hash(httpRequest.getUrl());

            String cachePath = SnsApplicationCtrl.getInstance().getApplicationContext().getCacheDir() + "/temp/";
            String saveFilePath = cachePath + filename;

            StreamUtil.saveStreamToFile(inputStream, saveFilePath);
            return new HttpResult(ErrorCode.HTTP_OK, saveFilePath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return HttpResult.requestError();
    }

    /**
     * post请求入口
     *
     * @param httpRequest http请求
     * @return HttpResult 请求结果
     */
    public HttpResult post(HttpRequest httpRequest) {
        if (httpRequest == null || !StringUtil.isNotEmptyString(httpRequest.getUrl())) {
            return HttpResult.paramError();
        }

        HttpURLConnection connection = null;
        OutputStream os = null;

        try {
            connection = openConnection(httpRequest, "POST");
            connection.setDoOutput(true);
            os = connection.getOutputStream();
            os.write(httpRequest.getBody().getBytes("UTF-8"));
            connection.connect();

            int resultCode = connection.getResponseCode();

            if (resultCode == 200) {
                String result = StreamUtil.inputStreamToString(connection.getInputStream());
                if (!httpRequest.isPlainResponse()) {
                    result = decodeResponse(result);
                }
                return StringUtil.isNotEmptyString(result) ? new HttpResult(ErrorCode.HTTP_OK, result) : HttpResult.emptyResult();
            } else if (resultCode == 204) {
                return HttpResult.noContent();
            } else {
                return HttpResult.responseError(resultCode + "");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return HttpResult.requestError();
    }

    /**
     * 构造请求
     *
     * @param httpRequest req
     * @param method      请求方法
     * @return HttpURLConnection
     */
    private HttpURLConnection openConnection(HttpRequest httpRequest, String method) throws IOException {

        URL url = new URL(httpRequest.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A read timeout shows up as SocketTimeoutException, which get() and post() catch.
        connection.setConnectTimeout(5000);// 代表连接超时5秒
        connection.setReadTimeout(5000);// 会抛出socketException异常
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "Application/json");
        connection.setRequestProperty("Accept-CharSet", "UTF-8");

        // This runs after the defaults above, so a caller header with the same name replaces the
        // default value.
        setHeaders(connection, httpRequest.getHeaders());

        connection.setRequestMethod(method);
        // Redirects are handled by hand in get(), which reads 301/302 itself. post() has no such
        // branch, so a redirect there comes back as responseError with its code.
        connection.setInstanceFollowRedirects(false);

        return connection;
    }

    /**
     * Set request headers
     *
     * @param connection Connection
     * @param headers    Headers
     */
    private void setHeaders(HttpURLConnection connection, Map<String, String> headers) {
        // A null or empty map leaves only the default headers.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * 先Base64解码，再URL解码响应内容
     *
     * @param encodeResult 编码后的响应
     * @return String 解码结果，失败或为空时返回空字符串
     */
    private String decodeResponse(String encodeResult) {

        if (StringUtil.isNotEmptyString(encodeResult)) {

            String base64DecodeResult = MyBase64Utils.decode(encodeResult);

            try {
                // Base64 is decoded first, then URL decoding follows, which reverses
                // RequestParams.encryptQuery's URL-encode-then-Base64 order.
                return URLDecoder.decode(base64DecodeResult, "UTF-8");
            } catch (UnsupportedEncodingException | RuntimeException e) {
                e.printStackTrace();
                return "";
            }
        }

        return "";

    }

}
