/*
 * Lets the user pick a hot emoticon topic and then browse that topic's emoticon sets page by page.
 * On start, CuteHtmlUtils loads the hot topics and their titles become selectable chips in the
 * FlowView. Choosing a chip hides the chip row, stores that topic's detail URL in currentUrl and
 * loads its first page into a one-column list. Reaching the end of the list loads the next page,
 * whose URL is currentUrl followed by pageIndex. currentUrl and pageIndex are shared by the
 * first-page load and the later page loads, so the first page must be loaded before loadMore is
 * used.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.adapter.CuteAdapter;
import fenratra.emoticon.com.emoticon.bean.Cute;
import fenratra.emoticon.com.emoticon.listener.OnCuteResultListener;
import fenratra.emoticon.com.emoticon.utils.CuteHtmlUtils;
import fenratra.emoticon.com.emoticon.view.PullLoadMoreRecyclerView;
import fenratra.emoticon.com.emoticon.view.flowview.FlowView;
import fenratra.emoticon.com.emoticon.view.flowview.OnFlowClickListener;

import java.util.ArrayList;
import java.util.List;

public class CuteSearchActivity extends BaseActivity {
    private TextView cutesearch_tv_search;
    private EditText cutesearch_edt_search;
    private FlowView cutesearch_flow_hot;
    private PullLoadMoreRecyclerView cutesearch_rv_emotion;
    private List<Cute> cuteList;
    private CuteAdapter cuteAdapter;
    /**
     * Detail URL of the chosen hot topic; stays null until a chip is tapped.
     */
    private String currentUrl;
    /**
     * Number of the next page to request; 1 means the bare topic URL.
     */
    private int pageIndex = 1;
    private CuteHtmlUtils cuteHtmlUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutesearch);
        cutesearch_tv_search = findViewById(R.id.cutesearch_tv_search);
        cutesearch_edt_search = findViewById(R.id.cutesearch_edt_search);
        cutesearch_flow_hot = findViewById(R.id.cutesearch_flow_hot);
        cutesearch_rv_emotion = findViewById(R.id.cutesearch_rv_emotion);
        cuteList = new ArrayList<>();
        cuteHtmlUtils = new CuteHtmlUtils(this);
        // The text view beside the search box closes the activity.
        cutesearch_tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cutesearch_edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(cutesearch_edt_search.getText().toString())) {
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });
        initData();
        initList();
    }

    /**
     * Builds a fresh list and adapter; the first-page load clears and fills this same list.
     */
    private void initList() {
        cuteList = new ArrayList<>();
        cuteAdapter = new CuteAdapter(this, cuteList);
        cutesearch_rv_emotion.setAdapter(cuteAdapter);
        // One column, so each set takes the full width.
        cutesearch_rv_emotion.setStaggeredGridLayout(1);
        // Only loading more at the bottom is wanted; the onRefresh callback below is left empty.
        cutesearch_rv_emotion.setIsRefresh(false);
        cutesearch_rv_emotion.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * Restarts paging for the current topic: pageIndex returns to 1 and the list is emptied before
     * the request, so the first request goes to the bare URL.
     */
    private void initCuteData(String urlKeyName) {
        cutesearch_rv_emotion.setRefreshing(true);
        pageIndex = 1;
        cuteList.clear();
        // urlKeyName is handed to getHotCutes together with the page URL; the chip handler passes
        // "container".
        cuteHtmlUtils.getHotCutes(getCuteUrl(currentUrl), urlKeyName,
                new OnCuteResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, List<Cute> cutes)
                    {
                        // Both loading states end whether or not the request succeeded.
                        cutesearch_rv_emotion.setRefreshing(false);
                        cutesearch_rv_emotion.setPullLoadMoreCompleted();
                        if(isSuccess)
                        {
                            cuteList.addAll(cutes);
                            cuteAdapter.notifyDataSetChanged();
                            // Advanced only on success, so a failed first page is requested again
                            // from page 1 next time.
                            pageIndex++;
                        }
                    }
                });
    }

    /**
     * Page 1 uses the URL unchanged; any other page has the number appended as text, e.g.
     * "…/topic/" with pageIndex 3 gives "…/topic/3".
     */
    private String getCuteUrl(String currentUrl)
    {
        if(pageIndex==1)
        {
            return currentUrl;
        }else
        {
            return currentUrl+pageIndex;
        }
    }

    /**
     * Requests the page numbered pageIndex for the current topic and appends its sets.
     */
    private void loadMore() {
        cuteHtmlUtils.getCutes(getCuteUrl(currentUrl), new OnCuteResultListener() {
            @Override
            public void onResult(boolean isSuccess, List<Cute> cutes) {
                cutesearch_rv_emotion.setPullLoadMoreCompleted();
                if (isSuccess) {
                    // An empty page or a failed request both stop further load-more calls through
                    // setHasMore(false).
                    if (cutes.size() > 0) {
                        cuteList.addAll(cutes);
                        cuteAdapter.notifyDataSetChanged();
                        pageIndex++;
                    } else {
                        cutesearch_rv_emotion.setHasMore(false);
                    }
                } else {
                    cutesearch_rv_emotion.setHasMore(false);
                }
            }
        });
    }

    /**
     * Fetches the hot topics once and turns their titles into single-select chips; nothing is
     * shown if the request fails.
     */
    private void initData() {
        new CuteHtmlUtils(this).getCuteHots(new OnCuteResultListener()
        {
            @Override
            public void onResult(boolean isSuccess, final List<Cute> cutes) {
                if (isSuccess)
                {
                    // The chip text comes from listToStrs, in the same order as cutes.
                    cutesearch_flow_hot.setAnimationType(2)
                            .setAttr(R.color.black,R.drawable.shape_rectangle_corner4_gray_solid)
                            .setSelectedAttr(R.color.black,R.drawable.shape_rectangle_corner4_depgray_solid)
                            .addViewSingle(listToStrs(cutes),R.layout.textview_flow, 0, 1,false)
                            .setUseSelected(true);
                    cutesearch_flow_hot.setOnFlowClickListener(new OnFlowClickListener()
                    {
                        @Override
                        public void onClickedView(View view, Object position, int group, int pos) {
                            super.onClickedView(view, position, group, pos);
                            // Hides the chip row once a topic is chosen.
                            cutesearch_flow_hot.setVisibility(View.INVISIBLE);
                            // The group value from the click is used as the index into cutes to
                            // find the chosen topic's detail URL.
                            currentUrl=cutes.get(group).getDetailUrl();
                            initCuteData("container");
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies each topic's title into an array of the same size and order, so index i of the result
     * belongs to cutes.get(i).
     */
    private String[] listToStrs(List<Cute> cuteList) {
        String[] result = new String[cuteList.size()];
        for (int i = 0; i < cuteList.size(); i++)
        {
            result[i] = cuteList.get(i).getTitle();
        }
        return result;
    }
}
