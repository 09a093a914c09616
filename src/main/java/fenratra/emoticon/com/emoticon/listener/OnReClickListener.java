/*
 * Reports a tap on a list item by its adapter position.
 */
package fenratra.emoticon.com.emoticon.listener;

public interface OnReClickListener {
    void onClick(int position);
}
