package com.android.sns.sdk.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Inverse of Base64Encoder: its alphabet (digits before lowercase), '=' padding.
 */
public class MyBase64Utils {

    /**
     * Decodes to UTF-8 text. Input that is not in the alphabet, or whose length is not a multiple
     * of four, gives "".
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        String data = encoded.trim();
        if (data.length() % 4 != 0) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length() * 3 / 4);
        for (int i = 0; i < data.length(); i += 4) {
            int s = 0;
            int pad = 0;
            for (int j = 0; j < 4; j++) {
                char c = data.charAt(i + j);
                int v;
                if (c == '=' && i + 4 == data.length() && j >= 2) {
                    v = 0;
                    pad++;
                } else {
                    v = Base64Encoder.alphabet.indexOf(c);
                    if (v < 0 || pad > 0) {
                        return "";
                    }
                }
                s = (s << 6) | v;
            }
            out.write((s >> 16) & 0xFF);
            if (pad < 2) {
                out.write((s >> 8) & 0xFF);
            }
            if (pad < 1) {
                out.write(s & 0xFF);
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
