/*
 * Callback for a detail-page fetch: a success flag, plus the image URLs or null on failure.
 */
package fenratra.emoticon.com.emoticon.listener;

import java.util.List;

public interface OnCuteDetailResultListener {
    void onResult(boolean isSuc, List<String> details);
}
