package fenratra.emoticon.com.emoticon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.view.DialogProgress;

import cn.bmob.v3.BmobUser;

/**
 * Base of every screen: the signed-in user (null when signed out), the shared title bar and a
 * progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    public User user;
    private DialogProgress progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = BmobUser.getCurrentUser(User.class);
    }

    /**
     * Call after setContentView with a layout that includes include_title: sets the title and
     * makes the back icon close the screen.
     */
    public void initTitle(String title) {
        TextView title_tv_title = findViewById(R.id.title_tv_title);
        title_tv_title.setText(title);
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showProgress(String msg) {
        if (progress == null) {
            progress = new DialogProgress(this);
        }
        progress.showProgress(msg);
    }

    public void hideProgress() {
        if (progress != null) {
            progress.hideProgress();
        }
    }
}
