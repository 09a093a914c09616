/*
 * Shared base for the app's fragments. onCreate loads the current Bmob user into the public user
 * field; helpers set a title bar with its back icon hidden, show a reused progress dialog, and
 * build one- or two-button dialogs. setOnChangeUserListener registers a broadcast receiver for the
 * UpdateUserNotify action that forwards to the listener until onDestroy unregisters it.
 */
package fenratra.emoticon.com.emoticon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.view.DialogProgress;
import fenratra.emoticon.com.emoticon.view.StandardDialog;

import cn.bmob.v3.BmobUser;

public class BaseFragment extends Fragment {

    private TextView title_tv_title;
    private ImageView title_iv_back;

    public User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //当前用户,为null，说明当前没有用户登录
        user = BmobUser.getCurrentUser(User.class);
    }

    /**
     * Looks up the title views only on the first call and keeps them, so later calls update those
     * views even if a different root view is passed. INVISIBLE hides the back icon but keeps its
     * space in the layout.
     */
    public void initTitleWithNoBack(View view, String Txt_title){
        if(title_tv_title == null) {
            title_tv_title = view.findViewById(R.id.title_tv_title);
        }
        if(title_iv_back == null) {
            title_iv_back = view.findViewById(R.id.title_iv_back);
        }

        title_tv_title.setText(Txt_title);
        title_iv_back.setVisibility(View.INVISIBLE);

    }

    private OnChangeUserListener listener;
    private ChangeUserReceiver changeUserReceiver;
    /**
     * Needs an attached activity, since the receiver is registered on getActivity(); the listener
     * then runs for each UpdateUserNotify broadcast until the fragment is destroyed.
     */
    public void setOnChangeUserListener(OnChangeUserListener listener){

        this.listener = listener;
        changeUserReceiver = new ChangeUserReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UpdateUserNotify");
        getActivity().registerReceiver(changeUserReceiver, filter);

    }

    public interface OnChangeUserListener{
        void onChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(changeUserReceiver != null){
            getActivity().unregisterReceiver(changeUserReceiver);
        }
    }

    private class ChangeUserReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("UpdateUserNotify") ){

                if(listener != null){
                    listener.onChanged();
                }
            }
        }
    }

    /**
     * Created on the first showProgress and reused for every later message.
     */
    DialogProgress progress;

    public void showProgress(String msg) {

        if(progress == null) {
            progress = new DialogProgress(getContext());
        }
        progress.showProgress(msg);
    }

    /**
     * Does nothing if showProgress was never called.
     */
    public void hideProgress(){
        if(progress != null){
            progress.hideProgress();
        }
    }

    /**
     * The confirm listener is empty and the cancel button is hidden after show(), leaving a single
     * acknowledge button.
     */
    public void showOneBtnDialog(String msg){
        StandardDialog dialog =  new StandardDialog(getContext()) ;
        dialog.setMessageTxt(msg);

        dialog.setOnConfirmClickListener("确定" , new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View view) {

            }
        });
        dialog.show();
        dialog.setHideCancel();
    }

    /**
     * getString needs the fragment to be attached to a context.
     */
    public void showOneBtnDialog(int id){
        String msg = getString(id);
        showOneBtnDialog(msg);
    }

    /**
     * Cancel, labelled 取消, gets an empty listener; only the caller's confirm listener does work.
     */
    public void showTwoBtnDialog(String msg , StandardDialog.OnConfirmClickListener listner){
        StandardDialog dialog =  new StandardDialog(getContext()) ;
        dialog.setMessageTxt(msg);

        dialog.setOnConfirmClickListener("确定" , listner);
        dialog.setOnCancelClickListener("取消" , new StandardDialog.OnCancelClickListener() {
            @Override
            public void onCancelClickListener(View view) {

            }
        });
        dialog.show();
    }

    /**
     * Same as above but with caller-chosen confirm text.
     */
    public void showTwoBtnDialog(String confirmTxt , String msg , StandardDialog.OnConfirmClickListener listner){
        StandardDialog dialog =  new StandardDialog(getContext()) ;
        dialog.setMessageTxt(msg);

        dialog.setOnConfirmClickListener(confirmTxt , listner);
        dialog.setOnCancelClickListener("取消" , new StandardDialog.OnCancelClickListener() {
            @Override
            public void onCancelClickListener(View view) {

            }
        });
        dialog.show();
    }

    public void showTwoBtnDialog(int id, StandardDialog.OnConfirmClickListener listner){
        String msg = getString(id);

        showTwoBtnDialog(msg,  listner);
    }

}
