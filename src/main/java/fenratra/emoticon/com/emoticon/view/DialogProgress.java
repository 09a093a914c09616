/*
 * Wraps a `ProgressDialog` with a custom tip layout that neither the back key nor an outside touch
 * can cancel, so only `hideProgress` closes it. `showProgress` shows the dialog, swaps in the
 * reused view, sets the tip text and makes the window slightly transparent.
 */
package fenratra.emoticon.com.emoticon.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;

public class DialogProgress {

    Context context;
    View view;
    ProgressDialog progress;
    TextView tv_progress_tip;

    public DialogProgress(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        tv_progress_tip = view.findViewById(R.id.tv_progress_tip);
        progress = new ProgressDialog(context, R.style.select_dialog);
        progress.setCanceledOnTouchOutside(false);
        // With both cancel paths off, a caller that never calls `hideProgress` leaves the dialog
        // on screen.
        progress.setCancelable(false);
    }

    public void showProgress(String msg) {
        progress.show();
        // The content view is set after `show()` on every call; the same inflated view is reused,
        // so only the tip text changes between shows.
        progress.setContentView(view);
        tv_progress_tip.setText(msg);

        Window window = progress.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Alpha 0.9 makes the whole dialog window, content included, 10% transparent.
        params.alpha = 0.9f;
        window.setAttributes(params);
    }

    public void hideProgress() {
        progress.dismiss();
    }

    public boolean isShowing() {
        return progress.isShowing();
    }


    /**
     * 监听返回，解决返回时取消弹窗
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Returning true consumes only the first back-key event (repeat count 0); repeats from
            // a held key return false and pass on.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
}
