package fenratra.emoticon.com.emoticon.utils;

import android.content.Context;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;

public class UserUtils {
    /**
     * The uploads left: the trial allowance for a guest, the account's count for a member, less
     * the pictures already imported.
     */
    public static int lastCount(Context context, User user) {
        int allowed = user == null ? Constant.Trial_Count : user.getPicAllCount();
        return allowed - DbEmotionSave.getInstance(context).countEmotionLocal();
    }
}
