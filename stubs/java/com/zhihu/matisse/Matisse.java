package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Matisse, the picture picker (not served by any registry): it starts the device's
 * document picker, and reads the picked pictures' file paths back, at most maxSelectable of them.
 */
public class Matisse {
    final Activity activity;
    /** The last selection's rules, kept for reading its result, as Matisse keeps its spec. */
    static WeakReference<Activity> picking;
    static int maxSelectable = 1;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> types) {
        return new SelectionCreator(this, types);
    }

    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (paths.size() == maxSelectable) break;
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
            } else if (picking != null && picking.get() != null) {
                String[] column = {MediaStore.MediaColumns.DATA};
                try (Cursor cursor = picking.get().getContentResolver().query(uri, column, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) paths.add(cursor.getString(0));
                }
            }
        }
        return paths;
    }
}
