/*
 * Shows the account and settings tab: a login label, a remaining count for the user, and rows that
 * open the clear, about and easy-use screens, check for an update, or open purchases. initView
 * wires the rows once; initData redraws the label and count from the inherited user field and runs
 * when the view is made while visible, each time the tab becomes visible, and when the user
 * changes. Tapping the avatar signs in or, after a confirm dialog, signs out.
 */
package fenratra.emoticon.com.emoticon.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.activity.BuyActivity;
import fenratra.emoticon.com.emoticon.activity.LoginActivity;
import fenratra.emoticon.com.emoticon.activity.SetAboutActivity;
import fenratra.emoticon.com.emoticon.activity.SetClearActivity;
import fenratra.emoticon.com.emoticon.activity.SetEasyActivity;
import fenratra.emoticon.com.emoticon.bean.System;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.utils.SysUtils;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;
import fenratra.emoticon.com.emoticon.utils.UserUtils;
import fenratra.emoticon.com.emoticon.view.SnackToast;
import fenratra.emoticon.com.emoticon.view.StandardDialog;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

public class MineFragment extends BaseFragment implements View.OnClickListener {


    private RelativeLayout set_rl_clear, set_rl_update, set_rl_about, set_rl_easy, set_rl_count;
    private TextView mine_tv_login, mine_tv_count;
    private ImageView set_iv_head;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        // The pager may have shown this tab before its view was made.
        if (getUserVisibleHint()) {
            initData();
        }
        // On a user change the inherited user field is read again from the Bmob session before
        // redrawing, so the label and count follow a sign-in or sign-out made elsewhere.
        setOnChangeUserListener(new OnChangeUserListener() {
            @Override
            public void onChanged() {
                user = BmobUser.getCurrentUser(User.class);
                initData();
            }
        });
        return view;
    }

    private void initView(View view) {
        set_rl_clear = view.findViewById(R.id.set_rl_clear);
        set_rl_update = view.findViewById(R.id.set_rl_update);
        set_rl_about = view.findViewById(R.id.set_rl_about);
        set_rl_easy = view.findViewById(R.id.set_rl_easy);
        set_rl_count = view.findViewById(R.id.set_rl_count);
        mine_tv_login = view.findViewById(R.id.mine_tv_login);
        mine_tv_count = view.findViewById(R.id.mine_tv_count);
        set_iv_head = view.findViewById(R.id.set_iv_head);

        set_rl_clear.setOnClickListener(this);
        set_rl_update.setOnClickListener(this);
        set_rl_about.setOnClickListener(this);
        set_rl_easy.setOnClickListener(this);
        set_rl_count.setOnClickListener(this);
        // The count row is made visible only when the stored setting allows payment; nothing here
        // hides it.
        if (UserShareSet.instance(getContext()).isShowPay()) {
            set_rl_count.setVisibility(View.VISIBLE);
        }
    }


    private void initData() {
        // The login label follows the user. The count is shown either way, and lastCount receives
        // null when signed out.
        if (user != null) {
            mine_tv_login.setText("退出登录");
            mine_tv_count.setText(UserUtils.lastCount(getContext(), user) + "");
        } else {
            mine_tv_login.setText("点击头像登录");
            mine_tv_count.setText(UserUtils.lastCount(getContext(), user) + "");
        }
        // The avatar listener is set here, so it is attached again on every redraw; onClick reads
        // user at tap time, not when this runs.
        set_iv_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_rl_clear:
                startActivity(new Intent(getContext(), SetClearActivity.class));
                break;
            case R.id.set_rl_update:
                checkUpdate();
                break;
            case R.id.set_rl_about:
                startActivity(new Intent(getContext(), SetAboutActivity.class));
                break;
            case R.id.set_rl_easy:
                startActivity(new Intent(getContext(), SetEasyActivity.class));
                break;
            case R.id.set_rl_count:
                // Signed-out users get a dialog whose confirm opens login instead of purchases.
                if (user == null) {
                    showTwoBtnDialog("登录", "您尚未登录，请登陆后查看", new StandardDialog.OnConfirmClickListener() {
                        @Override
                        public void onConfirmCLick(View v) {
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    });

                } else {
                    startActivity(new Intent(getContext(), BuyActivity.class));
                }

                break;

            case R.id.set_iv_head:
                if (user == null) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    showTwoBtnDialog("退出", "您将退出登录", new StandardDialog.OnConfirmClickListener() {
                        @Override
                        public void onConfirmCLick(View v) {
                            // Signing out clears the Bmob session, opens login and finishes the
                            // host activity, leaving login in its place.
                            BmobUser.logOut();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                }
                break;
        }
    }


    private void checkUpdate() {
        // The progress is hidden first in the callback, whether the query worked or not.
        showProgress("检查更新中...");
//        查找System表的数据
        BmobQuery<System> bmobQuery = new BmobQuery<System>();
        // Reads one record of the System table by its fixed object id.
        bmobQuery.getObject("UvEk5556", new QueryListener<System>() {
            @Override
            public void done(System object, BmobException e) {
                hideProgress();
                if (e == null) {
                    // A remote version above the local one opens the download URL in a viewer,
                    // e.g. remote 5 against local 4; an equal or lower one only reports that the
                    // app is current.
                    if (object.getVersion() > SysUtils.getLocalVersion(getContext())) {
                        Toast.makeText(getContext(), "请下载更新", Toast.LENGTH_LONG).show();

                        Uri uri = Uri.parse(object.getDownloadurl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);


                    } else {
                        SnackToast.showToast(set_rl_update, "已经是最新版本");
                    }
                } else {
                    // Any query error shows one failure message, with no retry.
                    SnackToast.showToast(set_rl_update, "查询失败");
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Redraws every time the tab becomes visible, so count changes made elsewhere show up;
        // before its view is made, onCreateView draws it.
        if (isVisibleToUser && mine_tv_login != null) {
            initData();
        }
    }

}
