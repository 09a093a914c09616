/*
 * Registers a new account by phone number in three steps: getSmsCode uses a Bmob query to check
 * that the number is not yet registered and then requests an SMS code, verifySmsCode checks the
 * typed code with BmobSMS, and only after that does register validate the passwords and sign the
 * user up. A successful sign-up stores the phone and password in UserShareSet and opens
 * MainActivity as a fresh task. A shared ten-minute CountDownTimer disables the get-code label
 * while a code is pending and is cancelled in onDestroy. Touch dispatch also hides the soft
 * keyboard when the user taps outside the focused text field.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.List;

/**
 * 用户注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText register_edt_phone, register_edt_code, register_edt_password, register_edt_password2;
    private Button register_btn_register;
    private TextView register_tv_get, register_tv_dismiss;

    // 验证码的重试
    CountDownTimer timer = new CountDownTimer(600 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            register_tv_get.setEnabled(false);
            register_tv_get.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // When the countdown ends the label is enabled again and shows the retry text.
            register_tv_get.setEnabled(true);
            register_tv_get.setText("重新获取");
            timer.cancel();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        register_edt_phone = findViewById(R.id.register_edt_phone);
        register_edt_code = findViewById(R.id.register_edt_code);
        register_edt_password = findViewById(R.id.register_edt_password);
        register_edt_password2 = findViewById(R.id.register_edt_password2);
        register_btn_register = findViewById(R.id.register_btn_register);
        register_tv_get = findViewById(R.id.register_tv_get);
        register_tv_dismiss = findViewById(R.id.register_tv_dismiss);

        register_btn_register.setOnClickListener(this);
        register_tv_get.setOnClickListener(this);
        register_tv_dismiss.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The register button starts code verification, not sign-up directly.
        switch (v.getId()) {
            case R.id.register_btn_register:
                verifySmsCode();
                break;
            case R.id.register_tv_get:
                getSmsCode();
                break;
            case R.id.register_tv_dismiss:
                finish();
                break;
        }
    }

    /**
     * Phone and code are checked for emptiness before any network call, and an empty phone is
     * reported first. register runs only when the code verifies; any verification error ends with
     * the generic "注册失败" toast.
     */
    private void verifySmsCode() {
        String code = register_edt_code.getText().toString();
        final String phone = register_edt_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            SnackToast.showToast(register_edt_phone, "手机号不能为空");
        } else {
            if (TextUtils.isEmpty(code)) {
                SnackToast.showToast(register_edt_phone, "验证码不能为空");
            } else {
                BmobSMS.verifySmsCode(phone, code, new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if (e == null) {
                            register();
                        } else {
                            SnackToast.showToast(register_edt_phone, "注册失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs only from the verification callback, so the password checks come after the code is
     * already verified; a mismatch returns early and the user must tap register again, which
     * verifies the code again.
     */
    private void register() {
        final String username = register_edt_phone.getText().toString();
        final String password = register_edt_password.getText().toString();
        String password2 = register_edt_password2.getText().toString();
        if (TextUtils.isEmpty(username)) {
            SnackToast.showToast(register_edt_phone, "手机号不能为空");
        } else {
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
                SnackToast.showToast(register_edt_phone, "密码不能为空");
            } else {
                if (!password.equals(password2)) {
                    SnackToast.showToast(register_edt_phone, "两次密码不一致");
                    return;
                }
                User user = new User();
                user.setUsername(username);
                user.setPassword(password);
                // The phone number serves as username, mobile number and first nickname; new
                // accounts start with 50 picture credits and sex set to "未知".
                user.setMobilePhoneNumber(username);
                user.setNick(username);
                user.setPicAllCount(50);
                user.setSex("未知");
                user.signUp(new SaveListener<User>() {
                    @Override
                    public void done(User o, BmobException e) {
                        if (e == null) {
                            // These are the same stored values PayActivity reads when it logs in
                            // again.
                            UserShareSet.instance(RegisterActivity.this).setUserName(username);
                            UserShareSet.instance(RegisterActivity.this).setPassword(password);
                            SnackToast.showToast(register_edt_phone, "注册成功");
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this screen and everything
                            // below it, so Back from MainActivity does not return to registration.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            SnackToast.showToast(register_edt_phone, "注册失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * A code is requested only when no user has this number; a query error, an SMS error and an
     * already registered number each hide the progress and show their own toast.
     */
    private void getSmsCode() {
        final String userPhone = register_edt_phone.getText().toString();
        if (TextUtils.isEmpty(userPhone)) {
            SnackToast.showToast(register_edt_phone, "用户名不能为空");
            return;
        }
        showProgress("获取验证码中...");
        BmobQuery<User> query = new BmobQuery<>();
        // Matches on the mobilePhoneNumber column, which register fills with the same phone
        // string.
        query.addWhereEqualTo("mobilePhoneNumber", userPhone);
        query.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                if (e != null) {
                    hideProgress();
                    SnackToast.showToast(register_edt_phone, "验证码发送失败");
                } else if (list == null || list.size() == 0) {
                    BmobSMS.requestSMSCode(userPhone, "Emotion", new QueryListener<Integer>() {
                        @Override
                        public void done(Integer integer, BmobException e) {
                            hideProgress();
                            if (e == null) {
                                SnackToast.showToast(register_edt_phone, "验证码发送成功");
                                // The countdown starts only after the SMS request succeeds.
                                timer.start();
                            } else {
                                SnackToast.showToast(register_edt_phone, "验证码发送失败");
                            }
                        }
                    });
                } else {
                    hideProgress();
                    SnackToast.showToast(register_edt_phone, "此手机号已经注册！");
                }
            }
        });
    }


    /**
     * Only ACTION_DOWN is checked, so the keyboard hides once at the start of a touch; the event
     * is always passed on to super so the tapped view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the focused view is an EditText and the touch lies outside its rectangle
     * in window coordinates; e.g. a field at left 40, top 300, 600 wide and 100 tall spans x
     * 40–640 and y 300–400, so a touch at (700, 350) returns true. The bounds are strict, so a
     * touch exactly on an edge also counts as outside. Null focus or any other view type returns
     * false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A view not attached to a window has a null token, and that case is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update the label of a destroyed screen.
        timer.cancel();
    }
}
