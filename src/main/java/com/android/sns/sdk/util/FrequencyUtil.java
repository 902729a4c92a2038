package com.android.sns.sdk.util;

import java.util.Random;

public class FrequencyUtil {

    private static final Random RANDOM = new Random();

    /**
     * True with the given chance in percent: 100 or more always, 0 or less never.
     */
    public static boolean getChance(int percent) {
        if (percent >= 100) {
            return true;
        }
        return percent > 0 && RANDOM.nextInt(100) < percent;
    }
}
