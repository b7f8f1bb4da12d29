/*
 * Null-tolerant string checks and a six-digit code generator.
 */
package net.taltaria.lottery.util;

import java.util.Random;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** A random six-digit verification code. */
    public static String getVerificationCode() {
        // nextInt(900000) yields 0 to 899999, so the code runs from 100000 to 999999 and always
        // has six digits.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }
}
