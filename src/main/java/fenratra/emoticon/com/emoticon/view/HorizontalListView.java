/*
 * Rebuilds every item on each layout pass: onLayout asks the adapter for each view without
 * recycling, places the views left to right shifted by offset, and records the total width. The
 * gesture detector turns drags into offset changes clamped to that width and taps into
 * performItemClick; the adapter observer and setSelection only change state and request another
 * layout. Only one adapter is observed at a time.
 */
package fenratra.emoticon.com.emoticon.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** A one-row list laid out from left to right; a drag scrolls it, a tap clicks the item under the finger. */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels scrolled to the left, kept between 0 and contentWidth minus the view width.
     */
    private int offset = 0;
    /**
     * Total width of all items from the last layout; drags before the first layout see 0.
     */
    private int contentWidth = 0;
    private final GestureDetector gestures;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is needed, or the detector receives none of the later
                // moves and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls further right;
                // when the content is narrower than the view the upper bound is negative and
                // Math.max holds offset at 0.
                offset = Math.max(0, Math.min(offset + (int) distanceX, contentWidth - getWidth()));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only x is tested since items share one row; the child index equals the adapter
                // position because every item is laid out.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must be non-null; a new adapter also returns the scroll to the start.
        adapter.registerDataSetObserver(observer);
        offset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position < getChildCount()) {
            // getLeft already includes -offset, so adding offset gives the content position: an
            // item at content x 300 seen with offset 100 has left 200, giving offset 300 before
            // clamping. Positions at or past the child count are ignored.
            offset = Math.max(0, Math.min(getChildAt(position).getLeft() + offset, contentWidth - getWidth()));
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are dropped and recreated on every layout, so getView always gets a null
        // convertView and item views keep no state across scrolls.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        int x = -offset;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            int childTop = (height - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // x ended at the content's right edge minus offset, so adding offset back gives the full
        // content width.
        contentWidth = x + offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
