/*
 * Builds a full-screen popup anchored to the bottom of the activity's content view and offers up
 * to four choices. Their labels come from an array of string resource ids. Tapping a choice
 * dismisses the popup and passes that same id to the listener, so callers tell choices apart by
 * resource id. Tapping the container or cancel only dismisses.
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
import fenratra.emoticon.com.emoticon.listener.OnPopItemClickListener;

public class PopBottom {
    private Context context;

    public PopBottom(Context context) {
        this.context = context;
    }

    /**
     * Reassigned on each `showPop`; the click handlers read this field, so they always dismiss the
     * most recently created popup.
     */
    private PopupWindow popWindow;

    /**
     * Only lengths 3 and 4 set labels: for {a, b, c} the top two labels become a and b, and the
     * lower row shows c. For any other length, the layout's own texts stay in place.
     */
    public void showPop(final int[] strings, final OnPopItemClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        RelativeLayout container = view.findViewById(R.id.pop_detail_container);
        TextView qq_shared = view.findViewById(R.id.pop_detail_qq);
        TextView wechat_shared = view.findViewById(R.id.pop_detail_wechat);
        TextView detail_one = view.findViewById(R.id.pop_detail_1);
        TextView cancel = view.findViewById(R.id.pop_detail_dismiss);
        LinearLayout layout_down = view.findViewById(R.id.pop_detail_downcontainer);
        TextView detail_down = view.findViewById(R.id.pop_detail_down);

        if (strings.length == 3) {
            qq_shared.setText(strings[0]);
            wechat_shared.setText(strings[1]);
            detail_down.setText(strings[2]);
            layout_down.setVisibility(View.VISIBLE);

        } else if (strings.length == 4) {
            qq_shared.setText(strings[0]);
            wechat_shared.setText(strings[1]);
            detail_down.setText(strings[2]);
            detail_one.setText(strings[3]);
            // The fourth choice is made visible only in this branch; with three ids it keeps the
            // visibility set in the layout.
            detail_one.setVisibility(View.VISIBLE);
            layout_down.setVisibility(View.VISIBLE);

        }


        // The lower row is shown whenever the array holds an id for it.
        if (strings.length > 2) {
            layout_down.setVisibility(View.VISIBLE);
        }

        // Dismisses without calling the listener, the same as the cancel view.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        qq_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                listener.onItemClick(strings[0]);
            }
        });
        wechat_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                listener.onItemClick(strings[1]);
            }
        });
        // The click is set on the whole lower row, not on its text view, so the entire row reports
        // `strings[2]`.
        layout_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                listener.onItemClick(strings[2]);
            }
        });
        detail_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                listener.onItemClick(strings[3]);
            }
        });

        // Both dimensions `MATCH_PARENT` make the popup cover the screen; being focusable lets it
        // take key input from the activity window.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setAnimationStyle(R.style.MenuBottom);
        // The context is cast to `Activity`, so a non-Activity context throws `ClassCastException`
        // here.
        popWindow.showAtLocation((View) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

}
