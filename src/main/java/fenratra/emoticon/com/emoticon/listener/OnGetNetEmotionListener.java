package fenratra.emoticon.com.emoticon.listener;

import fenratra.emoticon.com.emoticon.bean.Emotion;

import java.util.List;

public interface OnGetNetEmotionListener {
    /**
     * Called on the UI thread; a failed or empty page comes as (false, null).
     */
    void onResult(boolean isSuccess, List<Emotion> emotions);
}
