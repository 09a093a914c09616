package fenratra.emoticon.com.emoticon.view;

import android.support.design.widget.Snackbar;
import android.view.View;

/** A short message at the bottom of the anchor's screen. */
public class SnackToast {
    public static void showToast(View anchor, String msg) {
        Snackbar.make(anchor, msg, Snackbar.LENGTH_SHORT).show();
    }
}
