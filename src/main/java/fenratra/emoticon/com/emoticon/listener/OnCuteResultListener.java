/*
 * Callback delivering a success flag and the parsed Cute list, which is null on failure.
 */
package fenratra.emoticon.com.emoticon.listener;

import fenratra.emoticon.com.emoticon.bean.Cute;

import java.util.List;

public interface OnCuteResultListener {
    void onResult(boolean isSuc, List<Cute> cutes);
}
