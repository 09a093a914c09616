package com.base.bj.paysdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/** The SDK's waiting dialog; dismiss does nothing when none is showing. */
class LoadingHelper {
    private ProgressDialog dialog;

    void show(Activity activity, String msg) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
