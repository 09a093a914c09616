package fenratra.emoticon.com.emoticon;

import android.os.Environment;

/**
 * App-wide constants. The outside addresses are settings (Java system properties) whose defaults
 * are the real sites.
 */
public class Constant {
    /** Folder of downloaded emoticons; a file name is appended directly. */
    public static final String Save_Emotion_Path = Environment.getExternalStorageDirectory() + "/Emotion/";
    /** Folder of the image cache, sized and emptied by SetClearActivity. */
    public static final String Save_Emotion_Cache = Environment.getExternalStorageDirectory() + "/Emotion/cache";
    /** Request code of the picture picker. */
    public static final int Local_Insert_Emotion = 1001;
    /** Uploads a guest may import before signing in; registration grants 50. */
    public static final int Trial_Count = 10;
    public static final String[] About_Items = {"表情库", "斗图", "本地表情", "文字识别", "热门表情", "表情搜索",
            "一键分享", "QQ", "微信", "GIF", "收藏", "便捷设置"};

    /** The net emoticon site. */
    public static final String Net_Host = System.getProperty("emoticon.net.host", "https://www.doutula.com");
    /** The emoticon sets site. */
    public static final String Cute_Host = System.getProperty("emoticon.cute.host", "http://sc.chinaz.com");
    /** The text recognition service; its default is the stand-in server on this machine. */
    public static final String Ocr_Url = System.getProperty("emoticon.ocr.url", "http://127.0.0.1:18731/ocr");
}
