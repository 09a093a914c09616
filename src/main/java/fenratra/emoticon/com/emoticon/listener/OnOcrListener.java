/*
 * Reports text recognition: the recognized text, or failure without detail.
 */
package fenratra.emoticon.com.emoticon.listener;

public interface OnOcrListener {
    void onSuccess(String result);

    void onFail();
}
