package fenratra.emoticon.com.emoticon.listener;

public interface OnPopItemClickListener {
    /**
     * Receives the string resource id of the tapped item.
     */
    void onItemClick(int stringResId);
}
