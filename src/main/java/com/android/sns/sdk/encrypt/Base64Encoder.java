package com.android.sns.sdk.encrypt;

/**
 * Encodes bytes three at a time into four symbols from alphabet and pads a short final group with
 * '='. An empty array gives "". The symbol order in alphabet decides every output character.
 */
public class Base64Encoder {
    static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz+/";

    public static String encode(byte[] data) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            stringBuffer.append(encodeGroup(data, i));
        }
        return stringBuffer.toString();
    }

    /**
     * Example: one trailing byte gives max 0, so two symbols and "=="; two trailing bytes give
     * three symbols and "=".
     */
    protected static char[] encodeGroup(byte[] buf, int start) {
        char[] data = new char[4];
        int max = buf.length - start - 1;
        if (max >= 2) {
            max = 2;
        }
        int s = 0;
        for (int i = 0; i <= max; i++) {
            int v = buf[start + i];
            // Java bytes are signed, so adding 256 maps -1 to 255 before shifting.
            if (v < 0) {
                v += 256;
            }
            s += v << ((2 - i) * 8);
        }
        for (int j = 0; j < 4; j++) {
            data[j] = symbolAt((s >>> ((3 - j) * 6)) & 63);
        }
        if (max < 1) {
            data[2] = '=';
        }
        if (max < 2) {
            data[3] = '=';
        }
        return data;
    }

    protected static char symbolAt(int i) {
        return alphabet.charAt(i);
    }
}
