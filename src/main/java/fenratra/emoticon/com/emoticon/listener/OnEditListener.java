/*
 * Callback given the Emotion that an edit action applies to.
 */
package fenratra.emoticon.com.emoticon.listener;

import fenratra.emoticon.com.emoticon.bean.Emotion;

public interface OnEditListener {
    void onEdit(Emotion emotion);
}
