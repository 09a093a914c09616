/*
 * Scroll listener that drives a `PullLoadMoreRecyclerView`. It enables swipe-to-refresh only while
 * the list is at its top, and starts a load-more when the last item becomes fully visible during a
 * forward scroll. It reads the view's flags (`refreshing`, `loading`, `has more`, `pull` and
 * `push` enabled). It sets the loading flag before calling `loadMore`, so later scroll events skip
 * loading until that flag is cleared elsewhere.
 */
package fenratra.emoticon.com.emoticon.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 说明 用来处理RecyclerView的滑动
 */
public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView mPullLoadMoreRecyclerView) {
        this.mPullLoadMoreRecyclerView = mPullLoadMoreRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // These defaults of 0 stay for any other layout manager type. Swipe refresh then stays
        // allowed, and load-more can fire only when the list holds exactly one item.
        int firstCompletelyVisibleItemPosition = 0;
        int lastCompletelyVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();
        int[] lastVisiblePositions = null;

        // `GridLayoutManager` extends `LinearLayoutManager`, so it is tested first; both branches
        // make the same calls.
        if (layoutManager instanceof GridLayoutManager) {
            firstCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            lastCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            // -1 means no item is fully visible, for example a row taller than the viewport; the
            // last partly visible position is used instead.
            if (lastCompletelyVisibleItemPosition == -1) {
                lastCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            if (lastCompletelyVisibleItemPosition == -1) {
                lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One slot per span; `findMax` turns the per-span last positions into the single
            // largest one.
            lastVisiblePositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(lastVisiblePositions);
            lastCompletelyVisibleItemPosition = findMax(lastVisiblePositions);
            // The same array is refilled with each span's first visible position, not completely
            // visible; only the first span's value is used.
            firstCompletelyVisibleItemPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(lastVisiblePositions)[0];
        }
        // 0 means the top item is fully visible; -1 means nothing is fully visible or the list is
        // empty. In both cases refresh is enabled only if the view allows pull refresh.
        if (firstCompletelyVisibleItemPosition == 0 || firstCompletelyVisibleItemPosition == -1) {
            if(mPullLoadMoreRecyclerView.getPullRefreshEnable()){
                mPullLoadMoreRecyclerView.setSwipeRefreshEnable(true);
            }
        }else{
            mPullLoadMoreRecyclerView.setSwipeRefreshEnable(false);
        }

        boolean isRefreshing = mPullLoadMoreRecyclerView.isRefresh();
        // Loading is never started during a refresh, during another load, or when push loading is
        // turned off.
        if (!isRefreshing && !mPullLoadMoreRecyclerView.isLoadMore() && mPullLoadMoreRecyclerView.getPushRefreshEnable()) {
            if (mPullLoadMoreRecyclerView.isHasMore()) {
                // With 20 items, the last fully visible index must be 19 and the scroll must move
                // right or down; scrolling back up while at the end does not trigger a load.
                if (lastCompletelyVisibleItemPosition == (totalItemCount - 1) && !mPullLoadMoreRecyclerView.isLoadMore() && (dx > 0 || dy > 0)) {
                    // Setting the flag before `loadMore` stops the next `onScrolled` calls from
                    // starting a second load.
                    mPullLoadMoreRecyclerView.setIsLoadMore(true);
                    mPullLoadMoreRecyclerView.loadMore();
                }
            }
        }
    }


    //最大值 交错网络布局中使用
    private int findMax(int[] lastPositions) {
        // Expects at least one span. A span with no fully visible item reports -1, which only
        // matters when every span reports -1.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
