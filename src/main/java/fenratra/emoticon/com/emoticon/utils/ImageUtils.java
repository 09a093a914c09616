package fenratra.emoticon.com.emoticon.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import fenratra.emoticon.com.emoticon.listener.OnImageLoadFinishListener;

import java.io.File;

/** Picture loading with Glide, and the "text@dep@type" description rules. */
public class ImageUtils {
    private static final String DEP = "@dep@";

    /** Loads a picture; the listener, when given, hears when the load ends either way. */
    public static void loadBigImage(Context context, String url, ImageView imageView, final OnImageLoadFinishListener listener) {
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) listener.onFinish();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) listener.onFinish();
                return false;
            }
        }).into(imageView);
    }

    public static void loadNetImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadLocImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(new File(path)).into(imageView);
    }

    /** The lower-case extension without the dot: "a/b.GIF" gives "gif"; no extension or null gives "". */
    public static String getImgType(String path) {
        if (path == null) return "";
        String name = getImgName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** "smile@dep@gif" gives "smile"; a text without "@dep@" is returned as it is. */
    public static String removeImgType(String describe) {
        int index = describe.indexOf(DEP);
        return index < 0 ? describe : describe.substring(0, index);
    }

    /** The file name of a path: "a/b/c.png" gives "c.png". */
    public static String getImgName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
