package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Stand-in for UMeng share's image: an address, or a file handed on through the app's FileProvider. */
public class UMImage {
    public final Uri uri;

    public UMImage(Context context, String url) {
        uri = Uri.parse(url);
    }

    public UMImage(Context context, File file) {
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
