/*
 * Implements the picker's ImageEngine by handing each request straight to Glide, which loads the
 * uri into the given ImageView.
 */
package fenratra.emoticon.com.emoticon.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/** The picker's image loader, with Glide 4. */
public class Glide4Engine implements ImageEngine {
    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // override makes Glide decode at resizeX by resizeY pixels instead of at the view's own
        // size.
        Glide.with(context).load(uri).apply(new RequestOptions().override(resizeX, resizeY)).into(imageView);
    }
}
