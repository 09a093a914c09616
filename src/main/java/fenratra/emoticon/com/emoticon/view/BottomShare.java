/*
 * Shows a full-screen, focusable bottom popup with four action rows and reports which row was
 * tapped to an OnPopShareListener as an int code. The constructor inflates the layout once and
 * wires every clickable view to this object. showSharePop stores the listener and has to run
 * before any click. onClick first dismisses the popup and then maps the tapped view's id to a
 * code.
 */
package fenratra.emoticon.com.emoticon.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.listener.OnPopShareListener;

public class BottomShare implements View.OnClickListener{

    /**
     * Codes passed to OnPopShareListener.onClick, one for each action row of the popup layout.
     */
    public static final int  Share_QQ=0;
    public static final int  Share_WeChat=1;
    public static final int  Share_Delete=2;
    public static final int  Share_Top=3;

    private Context context;

    private LinearLayout pop_share_qq;
    private LinearLayout pop_share_wechat;
    private LinearLayout pop_share_delete;
    private LinearLayout pop_share_top;
    private TextView pop_share_dismiss;
    private RelativeLayout pop_share_container;

    private View contentView;
    private PopupWindow popWindow;

    private OnPopShareListener listener;


    public BottomShare(Context context) {
        this.context = context;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_bottomshare, null);
            pop_share_qq = contentView.findViewById(R.id.pop_share_qq);
            pop_share_wechat = contentView.findViewById(R.id.pop_share_wechat);
            pop_share_delete = contentView.findViewById(R.id.pop_share_delete);
            pop_share_dismiss=contentView.findViewById(R.id.pop_share_dismiss);
            pop_share_container=contentView.findViewById(R.id.pop_share_container);
            pop_share_top=contentView.findViewById(R.id.pop_share_top);

            // MATCH_PARENT in both directions sizes the popup to the whole window, so taps
            // anywhere land on views of this layout, including the container.
            popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A focusable popup takes key events while shown, so Back closes it instead of
            // reaching the activity.
            popWindow.setFocusable(true);
            popWindow.setAnimationStyle(R.style.MenuBottom);

            pop_share_dismiss.setOnClickListener(this);
            // A container tap only closes the popup, because its id matches no case in onClick.
            pop_share_container.setOnClickListener(this);
            pop_share_qq.setOnClickListener(this);
            pop_share_wechat.setOnClickListener(this);
            pop_share_delete.setOnClickListener(this);
            pop_share_top.setOnClickListener(this);
        }
    }


    /**
     * The context given to the constructor must be an Activity, or the cast throws
     * ClassCastException. Each call replaces the listener that later clicks use.
     */
    public void showSharePop(OnPopShareListener listener) {
        this.listener=listener;
        popWindow.showAtLocation((View) ((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the popup for every view, including the dismiss text
        // and the container, which send no code.
        popWindow.dismiss();
        switch (v.getId()) {
            case R.id.pop_share_dismiss:
                break;
            case R.id.pop_share_qq:
                listener.onClick(Share_QQ);
                break;
            case R.id.pop_share_wechat:
                listener.onClick(Share_WeChat);
                break;
            case R.id.pop_share_delete:
                listener.onClick(Share_Delete);
                break;
            case R.id.pop_share_top:
                listener.onClick(Share_Top);
                break;
        }
    }
}
