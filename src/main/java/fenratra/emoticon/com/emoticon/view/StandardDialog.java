/*
 * Inflates dialog_standard once in the constructor and keeps its three text views; the setters
 * fill in text and attach listeners, and show() displays the dialog. Set the buttons before
 * show(): a button with no listener set does nothing when tapped and leaves the dialog open.
 */
package fenratra.emoticon.com.emoticon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;

/** A message with a confirm and a cancel button; either button closes the dialog before its listener runs. */
public class StandardDialog {
    private final Dialog dialog;
    private final TextView standard_tv_msg, standard_tv_confirm, standard_tv_cancel;

    public StandardDialog(Context context) {
        // Inflated without a parent, so the root's layout params are dropped and the Dialog's
        // window decides its size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_standard, null);
        standard_tv_msg = view.findViewById(R.id.standard_tv_msg);
        standard_tv_confirm = view.findViewById(R.id.standard_tv_confirm);
        standard_tv_cancel = view.findViewById(R.id.standard_tv_cancel);
        dialog = new Dialog(context, R.style.select_dialog);
        dialog.setContentView(view);
    }

    public void setMessageTxt(String msg) {
        standard_tv_msg.setText(msg);
    }

    public void setOnConfirmClickListener(String label, final OnConfirmClickListener listener) {
        standard_tv_confirm.setText(label);
        standard_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs with this dialog already closed and
                // receives the tapped view.
                dialog.dismiss();
                listener.onConfirmCLick(v);
            }
        });
    }

    public void setOnCancelClickListener(String label, final OnCancelClickListener listener) {
        standard_tv_cancel.setText(label);
        standard_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same order as confirm: dismiss, then the listener.
                listener.onCancelClickListener(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void setHideCancel() {
        // GONE rather than INVISIBLE, so the cancel button takes no space in the layout.
        standard_tv_cancel.setVisibility(View.GONE);
    }

    public interface OnConfirmClickListener {
        void onConfirmCLick(View view);
    }

    public interface OnCancelClickListener {
        void onCancelClickListener(View view);
    }
}
