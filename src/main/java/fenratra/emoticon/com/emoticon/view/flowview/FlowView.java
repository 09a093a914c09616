/*
 * Holds a set of tag TextViews laid out in wrapping rows: the setters store configuration,
 * addViewSingle inflates and styles the tags, onMeasure runs the wrap rules to find the height,
 * and onLayout repeats the same rules to place them. Call setAttr and setSelectedAttr before
 * addViewSingle, since style() reads those resource ids at once. Selection is one index shared by
 * all tags and changes only when setUseSelected(true) has been called.
 */
package fenratra.emoticon.com.emoticon.view.flowview;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tags laid out in rows that wrap. A tap marks the tag as selected (when selection is used) and
 * tells the listener: startAnimation(view, animationType), then onClickedView(view, text, index,
 * index).
 */
public class FlowView extends ViewGroup {
    private int animationType;
    /**
     * Resource ids, not resolved colours: ColorRes for text and DrawableRes for backgrounds,
     * looked up in style().
     */
    private int textColor, background, selectedTextColor, selectedBackground;
    /**
     * Pixel values converted from dp in addViewSingle.
     */
    private int horizontalSpacing, verticalSpacing;
    private boolean singleLine;
    private boolean useSelected;
    /**
     * Index of the selected tag; -1 matches no child, so every tag gets the normal style.
     */
    private int selected = -1;
    private OnFlowClickListener listener;

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowView setAnimationType(int animationType) {
        this.animationType = animationType;
        return this;
    }

    public FlowView setAttr(@ColorRes int textColor, @DrawableRes int background) {
        this.textColor = textColor;
        this.background = background;
        return this;
    }

    public FlowView setSelectedAttr(@ColorRes int textColor, @DrawableRes int background) {
        selectedTextColor = textColor;
        selectedBackground = background;
        return this;
    }

    /** One tag per text, each inflated from itemLayout (a TextView); spacings in dp; singleLine keeps them in one row. */
    public FlowView addViewSingle(final String[] texts, @LayoutRes int itemLayout, int horizontalSpacingDp,
                                  int verticalSpacingDp, boolean singleLine) {
        float density = getResources().getDisplayMetrics().density;
        // 8 dp at density 2.75 gives 22 px; the cast truncates.
        horizontalSpacing = (int) (horizontalSpacingDp * density);
        verticalSpacing = (int) (verticalSpacingDp * density);
        this.singleLine = singleLine;
        // Earlier tags are removed, but selected is not reset, so an old index applies to the new
        // tag at that position.
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            // Copied to a final local so each click listener keeps its own position.
            final int index = i;
            TextView tag = (TextView) LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
            tag.setText(texts[i]);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (useSelected) {
                        selected = index;
                        // Restyles every tag, which also removes the previous selection's look.
                        style();
                    }
                    if (listener != null) {
                        listener.startAnimation(v, animationType);
                        // The index is passed for both of the listener's position arguments.
                        listener.onClickedView(v, texts[index], index, index);
                    }
                }
            });
            addView(tag);
        }
        style();
        return this;
    }

    public void setUseSelected(boolean useSelected) {
        this.useSelected = useSelected;
    }

    public void setOnFlowClickListener(OnFlowClickListener listener) {
        this.listener = listener;
    }

    private void style() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tag = (TextView) getChildAt(i);
            boolean isSelected = i == selected;
            tag.setTextColor(ContextCompat.getColor(getContext(), isSelected ? selectedTextColor : textColor));
            tag.setBackgroundResource(isSelected ? selectedBackground : background);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width left for rows once padding is removed.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag wraps only if it is not first in its row and would cross the edge, so a tag
            // wider than the row stays and overflows. Width 300, tags 120 wide, spacing 10: x goes
            // 0, 130, 260, and the third tag wraps since 260 + 120 > 300.
            if (!singleLine && x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            // Spacing follows every tag, the last in a row too, and counts in the next wrap test.
            x += child.getMeasuredWidth() + horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row's top plus its tallest tag, plus padding; resolveSize keeps it under an
        // AT_MOST limit and replaces it with an EXACTLY size.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in the same coordinates as x, which starts at the left padding, so this wrap
        // test matches onMeasure's.
        int width = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!singleLine && x > getPaddingLeft() && x + child.getMeasuredWidth() > width) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            // Each tag keeps its measured size; with singleLine every tag stays in the first row
            // even past the right edge.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
