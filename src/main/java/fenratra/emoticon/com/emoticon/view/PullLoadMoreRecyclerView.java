/*
 * Builds its RecyclerView and SwipeRefreshLayout in code and keeps flags that the scroll listener
 * and the caller can read and set. A pull sets isRefresh and calls onRefresh; loadMore calls
 * onLoadMore. The caller ends either kind of load with setPullLoadMoreCompleted and marks the end
 * of data with setHasMore(false), while setRefreshing(true) makes hasMore true again. Items show
 * only once setStaggeredGridLayout has given the RecyclerView a layout manager.
 */
package fenratra.emoticon.com.emoticon.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A RecyclerView inside a SwipeRefreshLayout: pulling at the top asks the listener to refresh,
 * scrolling to the end asks it for more (RecyclerViewOnScroll) while there is more.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {
    private final RecyclerView mRecyclerView;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private PullLoadMoreListener mPullLoadMoreListener;
    /**
     * Starts true, so the first reach of the end may ask for more.
     */
    private boolean hasMore = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Set with the swipe layout's enabled state by setPullRefreshEnable; pushRefreshEnable is only
     * stored and read back here.
     */
    private boolean pullRefreshEnable = true;
    private boolean pushRefreshEnable = true;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        // The RecyclerView is the swipe layout's single child, which SwipeRefreshLayout needs to
        // tell when the list can still scroll up.
        mSwipeRefreshLayout.addView(mRecyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mSwipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no listener the pull calls nothing and isRefresh stays false.
                if (mPullLoadMoreListener != null) {
                    isRefresh = true;
                    mPullLoadMoreListener.onRefresh();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
    }

    public void setStaggeredGridLayout(int spanCount) {
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    /** Shows or ends the refresh spinner; a new load from the top allows loading more again. */
    public void setRefreshing(boolean refreshing) {
        // setRefreshing(false) clears only isRefresh, leaving isLoadMore and hasMore as they were.
        isRefresh = refreshing;
        if (refreshing) {
            hasMore = true;
        }
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /** Ends a refresh or a load of more. */
    public void setPullLoadMoreCompleted() {
        // Clears both flags, so the one call ends whichever kind of load was running.
        isRefresh = false;
        isLoadMore = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Turning pull off also disables the swipe gesture; setSwipeRefreshEnable alone changes
        // the gesture without touching the stored flag.
        setSwipeRefreshEnable(enable);
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public void setIsRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setSwipeRefreshEnable(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public void loadMore() {
        // Does not set isLoadMore; that flag is changed only through setIsLoadMore and
        // setPullLoadMoreCompleted.
        if (mPullLoadMoreListener != null) {
            mPullLoadMoreListener.onLoadMore();
        }
    }

    public void smoothToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
