package fenratra.emoticon.com.emoticon.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysUtils {
    /** The app's versionCode, or 0 when it cannot be read. */
    public static int getLocalVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
