/*
 * Signs the user in to Bmob with phone number and password. Once both fields are filled, it shows
 * a progress dialog, calls User.login and hides the dialog in the callback. On success the
 * credentials are kept in UserShareSet and MainActivity restarts as the only screen; otherwise a
 * toast reports the failure and the form stays.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText login_edt_phone, login_edt_password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login_edt_phone = findViewById(R.id.login_edt_phone);
        login_edt_password = findViewById(R.id.login_edt_password);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_tv_register).setOnClickListener(this);
        findViewById(R.id.login_tv_dismiss).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_login:
                login();
                break;
            case R.id.login_tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_tv_dismiss:
                finish();
                break;
        }
    }

    private void login() {
        final String username = login_edt_phone.getText().toString();
        final String password = login_edt_password.getText().toString();
        // The checks run in order, so with both fields blank only the phone message shows; spaces
        // count as filled, since TextUtils.isEmpty does not trim.
        if (TextUtils.isEmpty(username)) {
            SnackToast.showToast(login_edt_phone, "手机号不能为空");
        } else if (TextUtils.isEmpty(password)) {
            SnackToast.showToast(login_edt_phone, "密码不能为空");
        } else {
            showProgress("登录中...");
            User user = new User();
            user.setUsername(username);
            user.setPassword(password);
            // The User built here only carries the credentials for the call; the signed-in user
            // the callback gets as o is not used.
            user.login(new SaveListener<User>() {
                @Override
                public void done(User o, BmobException e) {
                    hideProgress();
                    // A null e is the success signal; any error, whatever its cause, gets the same
                    // wrong-credentials toast.
                    if (e == null) {
                        UserShareSet.instance(LoginActivity.this).setUserName(username);
                        UserShareSet.instance(LoginActivity.this).setPassword(password);
                        SnackToast.showToast(login_edt_phone, "登录成功");
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every screen in the task, so back from
                        // MainActivity leaves the app instead of returning to this login form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        SnackToast.showToast(login_edt_phone, "登录失败，手机号或密码错误");
                    }
                }
            });
        }
    }
}
