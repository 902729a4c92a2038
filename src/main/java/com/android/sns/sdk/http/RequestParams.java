package com.android.sns.sdk.http;

import android.content.Context;
import android.os.Build;

import com.android.sns.sdk.constant.Constants;
import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.encrypt.Base64Encoder;
import com.android.sns.sdk.encrypt.Base64Util;
import com.android.sns.sdk.util.DeviceUtil;
import com.android.sns.sdk.util.NetworkUtil;
import com.android.sns.sdk.util.PackageUtil;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * A URL request parameter utility tool
 */
public class RequestParams {

    /**
     * This counter is shared by every nextTimestampSeq() call for the life of the process and
     * starts at 0.
     */
    private static int requestCount;

    /**
     * set common params
     */
    private static LinkedHashMap<String, String> commonParams(Context context) {

        // Insertion order is kept, so the joined query lists the common keys first, then the
        // api-specific ones.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("cp", PackageUtil.getMetaData(context, "companyID").trim());
        params.put("ap", PackageUtil.getMetaData(context, "appID").trim());
        params.put("av", "3018");
        params.put("mi", DeviceUtil.getOAID(context));
        params.put("si", DeviceUtil.getUUID(context));
        params.put("ve", PackageUtil.getAppVersionName(context));
        params.put("os", Build.VERSION.RELEASE);
        params.put("iv", "2");
        return params;
    }

    /**
     * @return 广告配置接口参数
     * @params context
     */
    public static LinkedHashMap<String, String> getAdConfParams(Context context) {
        LinkedHashMap<String, String> params = commonParams(context);
        params.put("api", "adconf");
        params.put("vp", NetworkUtil.getVPNTag(context));
        params.put("ms", nextTimestampSeq());
        return params;
    }


    /**
     * @return 获取Tallkey接口参数
     * @params context
     */
    public static LinkedHashMap<String, String> getTallkeyParams(Context context) {
        LinkedHashMap<String, String> params = commonParams(context);
        params.put("api", "tallkey");
        return params;
    }


    /**
     * @param params
     * @return 拼接并编码后的参数
     */
    public static String encodeParams(LinkedHashMap<String, String> params) {

        try {
            return encryptQuery(joinParams(params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 地址加密
     */
    private static String encryptQuery(String param) throws UnsupportedEncodingException {
        // The whole joined string is URL-encoded, including its "&" and "=" separators, before its
        // UTF-8 bytes are Base64-encoded.
        return Base64Encoder.encode(URLEncoder.encode(param, "UTF-8").getBytes("UTF-8"));
    }

    /**
     * @return 毫秒 + 自增六位
     */
    private static String nextTimestampSeq() {
        // Six-digit zero padding turns 123 ms with count 7 into "123000007". Counts past 999999
        // add digits instead of padding.
        String seq = System.currentTimeMillis() + String.format("%06d", requestCount);
        ++requestCount;
        return seq;
    }


    /**
     * @param params
     * @return 以key=value&形式拼接的参数
     */
    private static String joinParams(LinkedHashMap<String, String> params) {

        if (params != null && params.size() > 0) {

            StringBuilder sb = new StringBuilder("");

            for (String key : params.keySet()) {
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));
                sb.append("&");
            }

            // This drops the trailing "&", so {a=1, b=2} becomes "a=1&b=2". Values are not escaped
            // one by one, and a null value is appended as "null".
            return sb.substring(0, sb.lastIndexOf("&")).trim();
        }
        return "";
    }


    /**
     * 构造协议、政策地址
     *
     * @param type proto 协议
     *             privacy 隐私政策
     * @return 完整协议、政策地址
     */
    public static String buildPolicyUrl(String type) {

        StringBuilder url = new StringBuilder();
        String host = Base64Util.decode(GlobalConstants.REQ_LAW_HOST);
        String defCompanyName = PropertiesUtils.getPropertiesOrCreate("cmp").getProperty(Constants.COMPANY_NAME);
        String defCompanyDefault = PropertiesUtils.getPropertiesOrCreate("cmp").getProperty("def");
        // The "cmp" COMPANY_NAME entry is preferred, with the "def" entry as fallback when it is
        // empty. Both are stored Base64-encoded.
        defCompanyName = Base64Util.decode(StringUtil.isNotEmptyString(defCompanyName) ? defCompanyName : defCompanyDefault);
        String query = "";

        // The type matches case-insensitively. Any other type leaves the query empty, so the URL
        // is just host plus company.
        if ("proto".equalsIgnoreCase(type)) {
            query = Base64Util.decode(GlobalConstants.REQ_PROTO_QUERY);
        }
        if ("privacy".equalsIgnoreCase(type)) {
            query = Base64Util.decode(GlobalConstants.REQ_PRIVACY_QUERY);
        }
        url.append(host).append(defCompanyName).append(query);
        return url.toString();
    }
}
