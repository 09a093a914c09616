package com.umeng.socialize.bean;

/** Stand-in for UMeng share's platforms, each with the package of its app. */
public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"), WEIXIN("com.tencent.mm");

    public final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }
}
