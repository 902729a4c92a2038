package com.android.sns.sdk.encrypt;

/**
 * The code passes its own strings (hosts, header values, names) through decode. This build keeps
 * those strings plain, so decode hands its argument back unchanged; it is no Base64 decoder.
 * The working decoder of the wire encoding is MyBase64Utils.
 */
public class Base64Util {

    public static String decode(String value) {
        return value;
    }
}
