/*
 * Shows a dialog for editing the text description of an `Emotion`, with the soft keyboard opened
 * shortly after the dialog appears. `showDialog` stores the emotion and listener in fields, strips
 * the image-type suffix from the stored description and puts the rest in the edit box. Pressing
 * edit in `onClick` rebuilds the stored form, writes it through `DbEmotionSave` and then calls
 * `listener.onEdit`. `showDialog` must run before a button is pressed, because `onClick` reads the
 * fields it sets.
 */
package fenratra.emoticon.com.emoticon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.listener.OnEditListener;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;

public class DialogEdit implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private View view;

    public DialogEdit(Context context) {
        this.context = context;
        // The layout is inflated once with no parent and the same view is reused by every
        // `showDialog` call, so the text box keeps its widget state between shows.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        edit_et_dep = view.findViewById(R.id.edit_et_dep);
        edit_tv_edit = view.findViewById(R.id.edit_tv_edit);
        edit_tv_cancel = view.findViewById(R.id.edit_tv_cancel);
        edit_tv_edit.setOnClickListener(this);
        edit_tv_cancel.setOnClickListener(this);
        dialog = new Dialog(context, R.style.select_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    private EditText edit_et_dep;
    private TextView edit_tv_edit, edit_tv_cancel;
    /**
     * Set by `showDialog` and read by `onClick`; each `showDialog` call replaces the previous
     * emotion and listener.
     */
    private Emotion emotion;
    private OnEditListener listener;

    public void showDialog(Emotion emotion, OnEditListener listener) {
        this.emotion = emotion;
        this.listener = listener;
        dialog.show();
        dialog.setContentView(view);

        // Stored descriptions have the form written in onClick, text + "@dep@" + image type; a
        // description that is "null" as a whole is shown as "无描述".
        String de = ImageUtils.removeImgType(emotion.getDeDescribe().replaceFirst("^null(?=@dep@|$)", "无描述") );
        edit_et_dep.setText(de);
        // Puts the cursor after the last character so typing appends to the existing description.
        edit_et_dep.setSelection(de.length());

        showInput();
    }


    /**
     * Created with the default constructor, so it runs on the looper of the thread that built this
     * object. Any message, whatever its content, focuses the box and asks the input method to show
     * the keyboard.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            edit_et_dep.setFocusable(true);
            edit_et_dep.setFocusableInTouchMode(true);
            edit_et_dep.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edit_et_dep, 0);
        }
    };

    public void showInput() {
        // show the soft keyboard a little after the dialog is displayed
        handler.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_tv_cancel:
                dialog.dismiss();
                break;
            case R.id.edit_tv_edit:
                dialog.dismiss();
                // For typed text "happy" the stored value is "happy@dep@" followed by whatever
                // `getImgType` returns for the system path. `showDialog` removes that suffix again
                // with `removeImgType` when it loads the text.
                String text = edit_et_dep.getText().toString()+"@dep@"+ ImageUtils.getImgType(emotion.getSystemPath());
                emotion.setDeDescribe(text);
                // The emotion object is changed before the database update and the callback, so
                // the listener receives the same already-updated instance.
                DbEmotionSave.getInstance(context).updateEmotionDe(emotion);
                listener.onEdit(emotion);
                break;
        }
    }
}
