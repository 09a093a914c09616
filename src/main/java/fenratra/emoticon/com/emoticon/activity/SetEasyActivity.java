/*
 * Lets the user choose a share setting kept in UserShareSet as an int: 0 for share_default, 1 for
 * share_qq, 2 for share_wechat. onCreate shows the stored choice, and tapping the row opens a
 * PopBottom listing the three options; picking one saves its code and updates the label at once.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.listener.OnPopItemClickListener;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;
import fenratra.emoticon.com.emoticon.view.PopBottom;

/**
 * 便捷设置
 */

public class SetEasyActivity extends BaseActivity {

    private RelativeLayout seteasy_item;
    private TextView seteasy_detail;
    private PopBottom popBottom;

    private UserShareSet userShareSet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seteasy);
        initTitle("便捷设置");
        seteasy_item = findViewById(R.id.seteasy_item);
        seteasy_detail = findViewById(R.id.seteasy_detail);

        userShareSet = new UserShareSet(this);

        seteasy_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        popBottom = new PopBottom(this);
        // A stored value other than 0, 1 or 2 leaves the label as the layout set it.
        switch (userShareSet.getEasy()) {
            case 0:
                seteasy_detail.setText(R.string.share_default);
                break;
            case 1:
                seteasy_detail.setText(R.string.share_qq);
                break;
            case 2:
                seteasy_detail.setText(R.string.share_wechat);
                break;
        }
    }


    private void showPop() {
        // The menu order (share_qq, share_wechat, share_default) differs from the stored codes, so
        // the callback switches on the string resource id it receives, not on a position.
        int[] strings = new int[]{R.string.share_qq, R.string.share_wechat, R.string.share_default};
        popBottom.showPop(strings, new OnPopItemClickListener() {

            @Override
            public void onItemClick(int resId) {
                // Each case writes the code and the label together, keeping the saved value and
                // the text in step with the mapping used in onCreate.
                switch (resId) {
                    case R.string.share_default:
                        userShareSet.setEasy(0);
                        seteasy_detail.setText(R.string.share_default);
                        break;
                    case R.string.share_qq:
                        userShareSet.setEasy(1);
                        seteasy_detail.setText(R.string.share_qq);
                        break;
                    case R.string.share_wechat:
                        userShareSet.setEasy(2);
                        seteasy_detail.setText(R.string.share_wechat);
                        break;
                }
            }
        });
    }
}
