/*
 * Wraps UMeng's ShareAction so one call sends a picture to one platform; instance() binds a new
 * Share to the activity the share runs from, and both public methods go through one private step.
 */
package fenratra.emoticon.com.emoticon.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/** Shares a picture, a local path or an http address, to QQ or WeChat through UMeng share. */
public class Share {
    private final Activity activity;

    private Share(Activity activity) {
        this.activity = activity;
    }

    public static Share instance(Activity activity) {
        return new Share(activity);
    }

    public void shareImgToQQ(String image) {
        share(SHARE_MEDIA.QQ, image);
    }

    public void shareImgToWechat(String image) {
        share(SHARE_MEDIA.WEIXIN, image);
    }

    private void share(SHARE_MEDIA platform, String image) {
        // A string starting with "http" is passed as a web address; anything else is treated as a
        // file path.
        UMImage media = image.startsWith("http") ? new UMImage(activity, image) : new UMImage(activity, new File(image));
        new ShareAction(activity).setPlatform(platform).withMedia(media).share();
    }
}
