package com.base.bj.paysdk.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/** The time and sign that start every request to the pay server. */
class ParamUtils {
    /** "time=...&sign=..." with no leading '&'. */
    static String getBaseParams() {
        Map<String, String> map = getSignMap();
        return "time=" + map.get("time") + "&sign=" + map.get("sign");
    }

    /** A form field's value, URL-encoded as UTF-8; null is sent as "null". */
    static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** The time in seconds, and the MD5 of it in hex as its sign. */
    static Map<String, String> getSignMap() {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> map = new HashMap<>();
        map.put("time", time);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(time.getBytes());
            map.put("sign", String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }
}
