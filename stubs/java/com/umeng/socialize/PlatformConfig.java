package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for UMeng share's PlatformConfig: keeps each platform's app id and key. */
public class PlatformConfig {
    static final Map<String, String[]> platforms = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        platforms.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        platforms.put("QQ", new String[]{appId, appKey});
    }
}
