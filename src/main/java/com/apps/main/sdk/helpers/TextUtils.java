/*
 * Zero-pads numbers below ten to two digits, so 7 becomes "07" and 12 stays "12".
 */
package com.apps.main.sdk.helpers;

public class TextUtils {
    public static String intToDate(int n) {
        if (n >= 10)
            return n + "";
        return "0" + n;
    }
}
