package com.umeng.socialize;

import android.content.Context;

/** Stand-in for UMeng share's UMShareAPI: holds the screen that shares until release. */
public class UMShareAPI {
    private static UMShareAPI instance;
    Context context;

    public static UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        instance.context = context;
        return instance;
    }

    public void release() {
        context = null;
    }
}
