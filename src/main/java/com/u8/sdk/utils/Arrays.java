package com.u8.sdk.utils;

public class Arrays {
    /** Whether arr holds s (compared with equals); a null array holds nothing. */
    public static boolean contain(String[] arr, String s) {
        if (arr == null) {
            return false;
        }
        for (String a : arr) {
            if (a == null ? s == null : a.equals(s)) {
                return true;
            }
        }
        return false;
    }
}
