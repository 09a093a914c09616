/*
 * Callback given the Emotion that a delete action applies to.
 */
package fenratra.emoticon.com.emoticon.listener;

import fenratra.emoticon.com.emoticon.bean.Emotion;

public interface OnDeleteListener {
    void onDelete(Emotion emotion);
}
