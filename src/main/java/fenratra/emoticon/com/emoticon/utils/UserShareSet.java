package fenratra.emoticon.com.emoticon.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's settings, kept in SharedPreferences. */
public class UserShareSet {
    private final SharedPreferences sp;

    public UserShareSet(Context context) {
        sp = context.getSharedPreferences("user_share_set", Context.MODE_PRIVATE);
    }

    public static UserShareSet instance(Context context) {
        return new UserShareSet(context);
    }

    /** The long-press action: 0 popup, 1 QQ, 2 WeChat. */
    public int getEasy() {
        return sp.getInt("easy", 0);
    }

    public void setEasy(int easy) {
        sp.edit().putInt("easy", easy).apply();
    }

    /** True until the first-run guide has been finished. */
    public boolean isAPPFirst() {
        return sp.getBoolean("app_first", true);
    }

    public void setAPPFirst(boolean first) {
        sp.edit().putBoolean("app_first", first).apply();
    }

    /** The pay flag is the version value of the cloud's System row; any value but 0 shows the buy row. */
    public boolean isShowPay() {
        return sp.getInt("show_pay", 0) != 0;
    }

    public void setIsShowPay(int showPay) {
        sp.edit().putInt("show_pay", showPay).apply();
    }

    public String getUserName() {
        return sp.getString("user_name", "");
    }

    public void setUserName(String userName) {
        sp.edit().putString("user_name", userName).apply();
    }

    public String getPassword() {
        return sp.getString("password", "");
    }

    public void setPassword(String password) {
        sp.edit().putString("password", password).apply();
    }
}
