package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/** Stand-in for UMeng share's ShareAction: hands the image to the platform's app with ACTION_SEND. */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    /**
     * UMeng's share() goes through the platform's SDK and a listener; this stub only sends
     * ACTION_SEND to the app.
     */
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.appPackage);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, image.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未安装" + platform, Toast.LENGTH_SHORT).show();
        }
    }
}
