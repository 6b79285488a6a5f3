/*
 * Offers a single e-mail format check backed by a pattern that is compiled once.
 */
package com.cydetia.gztvvideo.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class CommonUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }
}
