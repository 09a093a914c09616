/*
 * Callback that ADUtils calls with true when a banner arrives and false when it fails.
 */
package fenratra.emoticon.com.emoticon.listener;

public interface OnAdLoadListener {
    void onLoaded(boolean isLoaded);
}
