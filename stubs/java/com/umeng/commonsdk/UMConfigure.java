package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for UMeng's analytics setup (the served com.umeng.umsdk:common jar fails Robolectric's
 * bytecode verification): it only keeps the app key and channel that init is given.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    static String appKey;
    static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }
}
