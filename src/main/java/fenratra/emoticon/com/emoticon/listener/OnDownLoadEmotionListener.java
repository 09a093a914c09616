/*
 * Reports a download's end: the saved Emotion, or a bare failure.
 */
package fenratra.emoticon.com.emoticon.listener;

import fenratra.emoticon.com.emoticon.bean.Emotion;

public interface OnDownLoadEmotionListener {
    void onSuccess(Emotion emotion);

    void onFail();
}
