/*
 * Forces the image view to be square, taking its height from its measured width.
 */
package fenratra.emoticon.com.emoticon.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ZhengImageView extends AppCompatImageView {

    public ZhengImageView(Context context) {
        super(context);
    }

    public ZhengImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED. A
        // 300px width spec ends as 300 by 300, whatever the height spec says.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Passing the width spec as both arguments makes the view measure as a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
