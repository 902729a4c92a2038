/*
 * Drives HttpClient's request paths against two local servers: the stub gateway on port 18090, and
 * a second server on a free port whose path names the status and body it answers with. The tests
 * cover the encoding round trip that RequestParams and the response decoder share, the no-network
 * code, redirect following, and how 404, 400 and 204 map to error codes. They also cover the
 * empty-result cases, and a DOWNLOAD that saves the body in the cache directory under the URL's
 * hash. Both servers start once for the class and stop after it.
 */
package com.android.sns.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.encrypt.Base64Encoder;
import com.android.sns.sdk.encrypt.MyBase64Utils;
import com.android.sns.sdk.encrypt.UrlHashUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import sns.stub.gateway.StubGateway;

/**
 * HttpClient's branches, and the wire encoding it shares with RequestParams.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private static StubGateway gateway;
    private static HttpServer odd;
    private static final String GW = "http://127.0.0.1:18090/";

    @BeforeClass
    public static void startServers() throws Exception {
        gateway = StubGateway.start();
        // answers "/<code>/<body>" with that status and body
        odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", ex -> {
            // The split limit of 3 keeps any further slashes in the body part. For example,
            // /200/a*c= splits to "", "200", "a*c=", and /204/ splits to "", "204", "".
            String[] p = ex.getRequestURI().getPath().split("/", 3);
            byte[] body = p[2].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which a 204 needs; 0 would instead
            // mean a chunked body.
            ex.sendResponseHeaders(Integer.parseInt(p[1]), body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        odd.start();
    }

    @AfterClass
    public static void stopServers() {
        gateway.stop();
        odd.stop(0);
    }

    private static HttpResult get(String url, boolean encrypted) {
        HttpRequest request = new HttpRequest(url, "GET");
        request.setEncrypted(encrypted);
        return HttpClient.getInstance().request(request);
    }

    private static String odd(String path) {
        return "http://127.0.0.1:" + odd.getAddress().getPort() + path;
    }

    @Test
    public void encodeParamsRoundTripsThroughTheResponseDecoder() throws Exception {
        // Values of one, two and three bytes cover each Base64 padding case. The last value adds
        // multi-byte UTF-8 and characters that URL encoding must escape.
        for (String v : new String[]{"a", "ab", "abc", "适龄 +&=/?"}) {
            assertEquals(v, MyBase64Utils.decode(Base64Encoder.encode(v.getBytes(StandardCharsets.UTF_8))));
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("api", "adconf");
            params.put("v", v);
            String wire = RequestParams.encodeParams(params);
            // The wire form is the key=value pairs, joined in insertion order, URL-encoded and
            // then put in Base64, so undoing both steps gives back the joined pairs.
            assertEquals("api=adconf&v=" + v, URLDecoder.decode(MyBase64Utils.decode(wire), "UTF-8"));
        }
        // * is outside the alphabet, and the decoder gives an empty string rather than throwing.
        assertEquals("", MyBase64Utils.decode("a*c="));
    }

    @Test
    public void noNetworkGivesNetworkError() {
        com.android.sns.sdk.GatewayTest.setNetwork(RuntimeEnvironment.getApplication(), false);
        assertEquals(ErrorCode.NETWORK_ERROR, get(GW + "age?cp=1001&ap=2001", true).getCode());
    }

    @Test
    public void getFollowsRedirectAndDecodesTheAnswer() {
        // Because of the trailing slash on age/, the gateway answers with a 301. The last assert
        // shows the request's URL is replaced by the Location target, and the body, which is
        // URL-encoded and then Base64, comes back decoded to JSON.
        HttpRequest request = new HttpRequest(GW + "age/?cp=1001&ap=2001", "GET");
        request.setEncrypted(true);
        HttpResult result = HttpClient.getInstance().request(request);
        assertEquals(ErrorCode.HTTP_OK, result.getCode());
        assertTrue(result.getResult().startsWith("{\"age\": 12, \"content\": \"适龄提示"));
        assertEquals(GW + "age?cp=1001&ap=2001", request.getUrl());
    }

    @Test
    public void statusCodesMapToErrors() {
        // The second server answers this path with 204 and no body.
        assertEquals(ErrorCode.NO_CONTENT, get(odd("/204/"), false).getCode());
        // The gateway has no path named nothing, so it answers 404, and the status number becomes
        // the result text.
        HttpResult missing = get(GW + "nothing", true);
        assertEquals(ErrorCode.RESPONSE_ERROR, missing.getCode());
        assertEquals("404", missing.getResult());
        HttpRequest badBody = new HttpRequest(GW + "adconf", "POST");
        // * is outside the gateway's Base64 alphabet, so the gateway answers 400.
        badBody.setBody("not*base64");
        HttpResult bad = HttpClient.getInstance().request(badBody);
        assertEquals(ErrorCode.RESPONSE_ERROR, bad.getCode());
        assertEquals("400", bad.getResult());
    }

    @Test
    public void emptyOrUndecodableBodyGivesEmptyResult() {
        // With encryption on, a body that fails to decode counts as empty. With it off, the same
        // body is returned as it came, and an empty body gives EMPTY_RESULT either way.
        assertEquals(ErrorCode.EMPTY_RESULT, get(odd("/200/a*c="), true).getCode());
        assertEquals(ErrorCode.EMPTY_RESULT, get(odd("/200/"), false).getCode());
        assertEquals("a*c=", get(odd("/200/a*c="), false).getResult());
    }

    @Test
    public void downloadSavesBodyUnderUrlHash() throws Exception {
        String url = GlobalConstants.REQ_LAW_HOST + "snsgames/proto";
        HttpResult result = HttpClient.getInstance().request(new HttpRequest(url, "DOWNLOAD"));
        // The file lands in the temp folder of the cache directory, named by UrlHashUtil.hash of
        // the full URL, and the result holds that path.
        File expected = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp/" + UrlHashUtil.hash(url));
        assertEquals(expected.getPath(), result.getResult());
        String saved = new String(Files.readAllBytes(expected.toPath()), StandardCharsets.UTF_8);
        // The file keeps the body as it was received, still encoded, so the test undoes the Base64
        // and then the URL encoding.
        assertTrue(URLDecoder.decode(MyBase64Utils.decode(saved), "UTF-8").startsWith("User agreement"));
    }
}
