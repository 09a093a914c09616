/*
 * Builds the about screen: each entry of Constant.About_Items becomes a TaskModel handed to the
 * BallView, one label opens a chat through an mqqwpa intent, and the other copies a fixed number
 * to the clipboard. joinQQGroup starts a group-join intent built from a key and reports whether an
 * activity accepted it.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.TaskModel;
import fenratra.emoticon.com.emoticon.view.BallView;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关于
 */

public class SetAboutActivity extends BaseActivity {

    private TextView about_tv_our, about_tv_group;
    private BallView about_ball;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setabout);
        initTitle("关于我们");
        about_ball = findViewById(R.id.about_ball);
        List<TaskModel> list = new ArrayList<>();
        // One model per About_Items entry, in array order; each takes its name from the array and
        // its difficulty and id strings from a seeded Random.
        for (int i = 0; i < Constant.About_Items.length; i++) {
            TaskModel model = new TaskModel();
            model.setDifficultyLevel(new Random(5).nextInt() + "");
            model.setName(Constant.About_Items[i]);
            model.setId(new Random(200).nextInt() + "");
            list.add(model);
        }
        about_ball.setData(list);
        // Asks the BallView to measure and lay out again now that it holds data.
        about_ball.requestLayout();

        about_tv_our = findViewById(R.id.about_tv_our);
        about_tv_group = findViewById(R.id.about_tv_group);

        about_tv_our.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // If no installed app handles the mqqwpa scheme, startActivity throws
                // ActivityNotFoundException and a toast asks the user to install the app instead
                // of the screen crashing.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=1234567890"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SnackToast.showToast(about_tv_our, "请安装QQ");
                }
            }
        });
        about_tv_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text carries the label "Label"; the user must paste it into the other
                // app themselves.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", "123456789");
                cm.setPrimaryClip(mClipData);
                SnackToast.showToast(v, "已经复制QQ号到粘贴板，请前往QQ添加群");
            }
        });
    }

    /****************
     *
     * 发起添加群流程
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    private boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as is after the already URL-encoded k parameter of the nested url.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
