/*
 * Callback with no arguments, fired once an image finishes loading.
 */
package fenratra.emoticon.com.emoticon.listener;

public interface OnImageLoadFinishListener {
    void onFinish();
}
