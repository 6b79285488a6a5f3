/*
 * Keeps a per-installation id and an account token in the private "user_data" preferences file,
 * apart from ShareUitls' file. It also masks contact values for display. getUUID creates the id
 * lazily on first call and reads the stored one after that.
 */
package com.cydetia.gztvvideo.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device number (udid) and the account token.
 */
public class UserUtils {

    private static final String PREF_NAME = "user_data";

    /** A number made once for this installation and kept. */
    public static String getUUID(Context context) {
        String udid = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("udid", null);
        if (udid == null) {
            // A random UUID without its four dashes: 32 hex characters.
            udid = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("udid", udid).apply();
        }
        return udid;
    }

    public static void putToken(Context context, String token) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    /** Masks an e-mail address or phone number, e.g. "ab****@x.com", "138****5678". */
    public static String getSecretNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        int at = value.indexOf('@');
        if (at > 0) {
            return value.substring(0, Math.min(2, at)) + "****" + value.substring(at);
        }
        if (value.length() > 7) {
            // Example: "13812345678" (11 chars) gives "138****5678". Values of 7 characters or
            // fewer come back unmasked.
            return value.substring(0, 3) + "****" + value.substring(value.length() - 4);
        }
        return value;
    }
}
