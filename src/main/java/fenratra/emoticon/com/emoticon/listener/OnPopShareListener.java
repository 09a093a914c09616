/*
 * Single-method callback that receives the int position of a click.
 */
package fenratra.emoticon.com.emoticon.listener;

public interface OnPopShareListener {
    void onClick(int position);
}
