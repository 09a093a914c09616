/*
 * Shows a local library of emoticon pictures in a paged grid and lets the user filter it by fixed
 * tags, typed or saved searches, or add new pictures to it. Filling runs through an AsyncTask that
 * reads every saved emotion into dbEmotions and copies its first 19 entries into emotions, the
 * list the grid adapter shows; scrolling copies further 19-entry slices. Tag clicks and searches
 * replace both lists with query results, and an empty result offers a network search. Picked
 * pictures go through a chain of callbacks that reads each one's size, requests OCR text for it
 * and saves it, then reloads the library.
 */
package fenratra.emoticon.com.emoticon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.activity.BuyActivity;
import fenratra.emoticon.com.emoticon.activity.EmotionDetailActivity;
import fenratra.emoticon.com.emoticon.activity.LoginActivity;
import fenratra.emoticon.com.emoticon.activity.NetSearchActivity;
import fenratra.emoticon.com.emoticon.adapter.EmoAdapter;
import fenratra.emoticon.com.emoticon.adapter.LabelAdapter;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.db.DbSearchSave;
import fenratra.emoticon.com.emoticon.listener.OnDeleteListener;
import fenratra.emoticon.com.emoticon.listener.OnOcrListener;
import fenratra.emoticon.com.emoticon.listener.OnReClickListener;
import fenratra.emoticon.com.emoticon.utils.Glide4Engine;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;
import fenratra.emoticon.com.emoticon.utils.ServerRequest;
import fenratra.emoticon.com.emoticon.utils.UserUtils;
import fenratra.emoticon.com.emoticon.view.HorizontalListView;
import fenratra.emoticon.com.emoticon.view.PullLoadMoreRecyclerView;
import fenratra.emoticon.com.emoticon.view.SnackToast;
import fenratra.emoticon.com.emoticon.view.StandardDialog;

import cn.bmob.v3.BmobUser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import km.lmy.searchview.SearchView;

/**
 * The lists, the search flags and ocrIndex are touched only from main-thread callbacks and from
 * the AsyncTask's onPreExecute and onPostExecute, which also run there.
 */
public class SearchFragment extends BaseFragment {
    private ImageView search_iv_search;
    private ImageView search_iv_upload;
    private PullLoadMoreRecyclerView search_pmr_result;
    private TextView search_tv_title;
    private ProgressBar search_pb_uploading;
    private SearchView search_search;
    private HorizontalListView search_tag;
    private RelativeLayout search_rl_no;
    private TextView search_tv_upload;
    private EmoAdapter emoAdapter;
    private LabelAdapter labelAdapter;

    /**
     * Holds the three fixed tags at indexes 0 to 2, followed by every saved search word; click
     * handlers rely on that index layout.
     */
    private List<String> tags;
    List<String> paths;
    /**
     * The slice of dbEmotions the grid currently shows; the adapter holds this same list, so it is
     * cleared and refilled in place, never replaced.
     */
    private List<Emotion> emotions;

    /**
     * When true, the no-results button opens a network search for searchWord instead of the
     * picture picker.
     */
    private boolean isSearch = false;
    private String searchWord;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three lists are created before initView because the adapter, the tag list and the
        // first load all use them at once.
        View v = inflater.inflate(R.layout.fragment_search, null);
        emotions = new ArrayList<>();
        dbEmotions = new ArrayList<>();
        tags = new ArrayList<>();
        initView(v);
        return v;
    }

    private void initView(View v) {
        search_iv_search = v.findViewById(R.id.search_iv_search);
        search_iv_upload = v.findViewById(R.id.search_iv_upload);
        search_pmr_result = v.findViewById(R.id.search_pmr_result);
        search_pb_uploading = v.findViewById(R.id.search_pb_uploading);
        search_tv_title = v.findViewById(R.id.search_tv_title);
        search_search = v.findViewById(R.id.search_search);
        search_tag = v.findViewById(R.id.search_tag);
        search_rl_no = v.findViewById(R.id.search_rl_no);
        search_tv_upload = v.findViewById(R.id.search_tv_upload);

        // The grid uses three staggered columns.
        search_pmr_result.setStaggeredGridLayout(3);

        emoAdapter = new EmoAdapter(getContext(), emotions);
        search_pmr_result.setAdapter(emoAdapter);
        // The first load starts before the listeners below exist, but its result arrives later in
        // onPostExecute, on the main thread.
        initData();
        search_pmr_result.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        //上传图片
        search_iv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadPic();
            }
        });
        search_tv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSearch is set by resetResult when a query found nothing while the library is
                // not empty.
                if (isSearch) {
                    Intent intent = new Intent(getActivity(), NetSearchActivity.class);
                    intent.putExtra("word", searchWord);
                    startActivity(intent);
                } else {
                    uploadPic();
                }
            }
        });

        initSearch();

        //广播接收
        IntentFilter intentFilter = new IntentFilter("edit_emotion");
       // Registered each time the view is built and unregistered in onDestroy.
       getContext().registerReceiver(broadcastReceiver,intentFilter);

        //item的点击
        emoAdapter.setOnItemClickListener(new OnReClickListener() {
            @Override
            public void onClick(int position) {
                // A tap while the search panel is open only closes the panel.
                if (search_search.isOpen()) {
                    search_search.close();
                } else {
                    int selected = labelAdapter.getSelected();
                    Intent intent = new Intent(getActivity(), EmotionDetailActivity.class);
                    //第一个数据的特殊处理
                    if (selected == 0) {
                        intent.putExtra("emotions", (Serializable) dbEmotions);
                    } else {
                        intent.putExtra("emotions", (Serializable) emotions);
                    }
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });
        emoAdapter.setOnItemDeleteListener(new OnDeleteListener() {
            @Override
            public void onDelete(Emotion emotion) {
                // The item is removed from the database and from both lists, so a later page load
                // cannot bring it back from dbEmotions.
                DbEmotionSave.getInstance(getContext()).deleteEmotion(emotion);
                emotions.remove(emotion);
                dbEmotions.remove(emotion);
                emoAdapter.notifyDataSetChanged();
                SnackToast.showToast(search_pmr_result, "删除成功！");
            }
        });
        initTopTags();

    }

    //声明广播接收器对象
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable extra;
            // A payload that cannot be deserialized, one that is not an Emotion, or a position
            // outside the shown list makes the broadcast do nothing.
            try {
                extra = intent.getSerializableExtra("emotion");
            } catch (RuntimeException e) {
                return;
            }
            if (!(extra instanceof Emotion)) {
                return;
            }
            Emotion emotion = (Emotion) extra;
            // A missing position extra defaults to 0.
            int position = intent.getIntExtra("position", 0);
            if (position < 0 || position >= emotions.size()) {
                return;
            }
            emotions.set(position,emotion);
            new DbSearchSysn(true).execute();
        }
    };

    /**
     * Rebuilds the tag list the same way as initTopTags so a newly saved search appears, then
     * marks the tag at position as selected.
     */
    private void resetTags(int position) {
        tags.clear();
        tags.add(getContext().getString(R.string.tag_all));
        tags.add(getContext().getString(R.string.tag_gif));
        tags.add(getContext().getString(R.string.tag_noword));
        List<String> allSearches = DbSearchSave.getInstance(getContext()).getAllSearches();
        tags.addAll(allSearches);
        labelAdapter.setSelected(position);
    }

    private void initTopTags() {
        tags.add(getContext().getString(R.string.tag_all));
        tags.add(getContext().getString(R.string.tag_gif));
        tags.add(getContext().getString(R.string.tag_noword));
        List<String> allSearches = DbSearchSave.getInstance(getContext()).getAllSearches();
        tags.addAll(allSearches);
        labelAdapter = new LabelAdapter(getContext(), tags);
        search_tag.setAdapter(labelAdapter);
        // Indexes 0 to 2 are the fixed tags; any higher index is a saved search word whose text is
        // used as the query.
        search_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                labelAdapter.setSelected(i);
                if (i == 0) {
                    initData();
                } else if (i == 1) {
                    // Queries with the same "@dep@" marker that ocrGetWord places before the image
                    // type, so it targets the GIF type suffix of saved descriptions.
                    resetResult("@dep@gif");
                } else if (i == 2) {
                    // Java string concatenation turns a null OCR result into "null", which is the
                    // text this tag queries for.
                    resetResult("null");
                } else {
                    resetResult(tags.get(i));
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isDbUpdate is a static flag on DbEmotionSave; it is cleared before the reload so that
        // each raised flag causes one refresh when the page becomes visible.
        if (isVisibleToUser && DbEmotionSave.isDbUpdate) {
            DbEmotionSave.isDbUpdate = false;
            new DbSearchSysn(true).execute();
        }
    }


    private void uploadPic() {
        // Both branches apply the same limit: the picker allows at most min(lastCount, 50)
        // pictures, e.g. 12 remaining gives 12 and 80 remaining gives 50.
        user = BmobUser.getCurrentUser(User.class);
        if (user == null) {
            // With no signed-in user, UserUtils.lastCount receives null; a count of 0 or less
            // leads to a prompt to log in instead of the picker.
            if (UserUtils.lastCount(getContext(), user) > 0) {
                int maxSelect = 50;
                if (UserUtils.lastCount(getContext(), user) > 50) {
                    maxSelect = 50;
                } else {
                    maxSelect = UserUtils.lastCount(getContext(), user);
                }
                Matisse.from(getActivity())
                        .choose(MimeType.of(MimeType.GIF, MimeType.JPEG, MimeType.PNG))
                        .countable(true)
                        .maxSelectable(maxSelect)
                        .thumbnailScale(0.85f)
                        .theme(R.style.Matisse_Emotion)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .imageEngine(new Glide4Engine())
                        .forResult(Constant.Local_Insert_Emotion, loadPaths());
            } else {
                showTwoBtnDialog("登录", "您已经超过试用数量，登陆后可继续使用", new StandardDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmCLick(View view) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // A signed-in user with no remaining count is sent to the purchase screen instead of
            // the picker.
            if (UserUtils.lastCount(getContext(), user) > 0) {
                int maxSelect = 50;
                if (UserUtils.lastCount(getContext(), user) > 50) {
                    maxSelect = 50;
                } else {
                    maxSelect = UserUtils.lastCount(getContext(), user);
                }
                Matisse.from(getActivity())
                        .choose(MimeType.of(MimeType.GIF, MimeType.JPEG, MimeType.PNG))
                        .countable(true)
                        .maxSelectable(maxSelect)
                        .thumbnailScale(0.85f)
                        .theme(R.style.Matisse_Emotion)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .imageEngine(new Glide4Engine())
                        .forResult(Constant.Local_Insert_Emotion, loadPaths());
            } else {
                showTwoBtnDialog("购买", "您的上传图片已经超出，请购买后再次上传", new StandardDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmCLick(View view) {
                        Intent intent = new Intent(getContext(), BuyActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }

    }

    private void initSearch() {
        search_iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the panel reloads the history list from the saved searches, replacing
                // any suggestions shown earlier.
                search_search.autoOpenOrClose();
                search_search.setNewHistoryList(DbSearchSave.getInstance(getContext()).getAllSearches());
            }
        });

        search_search.setHistoryItemClickListener(new SearchView.OnHistoryItemClickListener() {
            @Override
            public void onClick(String key, int index) {
                search_search.autoOpenOrClose();
                // Both history picks and submitted searches go through resetEmotions, which saves
                // the word before querying.
                resetEmotions(key);
            }
        });

        search_search.setOnSearchActionListener(new SearchView.OnSearchActionListener() {
            @Override
            public void onSearchAction(String key) {
                search_search.autoOpenOrClose();
                resetEmotions(key);
            }
        });

        search_search.setOnCleanHistoryClickListener(new SearchView.OnCleanHistoryClickListener() {
            @Override
            public void onClick() {
                DbSearchSave.getInstance(getContext()).cleanSearch();
            }
        });

        search_search.setOnInputTextChangeListener(new SearchView.OnInputTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence charSequence) {
                // Each keystroke queries the library, and the descriptions of the matches replace
                // the history list; when nothing matches, the list shown before stays.
                searchEmotions = DbEmotionSave.getInstance(getContext()).getSearchEmotion(charSequence.toString());
                if (searchEmotions != null && searchEmotions.size() > 0) {
                    search_search.setNewHistoryList(emoToString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence) {

            }
        });

    }

    /**
     * On a match, the results become the new paging source and the shown list, and the button text
     * returns to upload. On no match with a non-empty library, the grid keeps its old contents,
     * the no-results panel shows, and the button switches to network search. With an empty library
     * and no match, nothing changes.
     */
    private void resetResult(String searchWord) {
        this.searchWord = searchWord;
        searchEmotions = DbEmotionSave.getInstance(getContext()).getSearchEmotion(searchWord);
        if (searchEmotions.size() > 0) {
            // dbEmotions now refers to the same list as searchEmotions, so later paging reads from
            // the query result.
            dbEmotions = searchEmotions;
            emotions.clear();
            emotions.addAll(searchEmotions);
            emoAdapter.notifyDataSetChanged();
            search_rl_no.setVisibility(View.INVISIBLE);
            isSearch = false;
            search_tv_upload.setText("上传表情");
        } else if (dbEmotions.size() != 0) {
            isSearch = true;
            search_rl_no.setVisibility(View.VISIBLE);
            search_tv_upload.setText("网络搜索");
        }
    }

    private void resetEmotions(String key) {
        DbSearchSave.getInstance(getContext()).saveSearch(key);
        resetResult(key);
        // Index 3 is the first slot after the three fixed tags.
        resetTags(3);
    }

    /**
     * Builds the suggestion strings from searchEmotions, so it must run only after a query has
     * filled that field.
     */
    private List<String> emoToString() {
        List<String> strings = new ArrayList<>();
        for (Emotion e : searchEmotions) {
            strings.add(e.getDeDescribe());
        }
        return strings;
    }

    private void startUploading(String content) {
        // The views may be absent, so the progress bar is checked before the text is changed.
        if (search_pb_uploading != null) {
            search_pb_uploading.setVisibility(View.VISIBLE);
            search_tv_title.setText(content);
        }
    }

    /**
     * The toast always shows; the title goes back to the library heading only when the progress
     * bar exists.
     */
    private void stopUploading(String content) {
        SnackToast.showToast(search_pmr_result, content);
        if (search_pb_uploading != null) {
            search_pb_uploading.setVisibility(View.GONE);
            search_tv_title.setText("表情库");
        }
    }

    /**
     * Appends the next page of at most 19 entries from dbEmotions. For example, with 50 entries
     * and 19 shown, the difference 31 is over 19, so entries 19 to 37 are added, giving 38. The
     * next call adds the last 12. After that only the loading indicator is stopped.
     */
    private void loadMoreData() {
        if (dbEmotions.size() - emotions.size() > 19) {
            emotions.addAll(dbEmotions.subList(emotions.size(), emotions.size() + 19));
            search_pmr_result.setPullLoadMoreCompleted();
            emoAdapter.notifyDataSetChanged();
        } else if (dbEmotions.size() > emotions.size()) {
            emotions.addAll(dbEmotions.subList(emotions.size(), dbEmotions.size()));
            search_pmr_result.setPullLoadMoreCompleted();
            emoAdapter.notifyDataSetChanged();
        } else {
            search_pmr_result.setPullLoadMoreCompleted();
        }
    }

    //初始化数据
    private void initData() {
        // Each reload clears both lists and shows the first page again from the full library.
        new DbSearchSysn(true).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result is read whatever the request and result codes are, and it replaces
        // paths before OCR restarts from ocrIndex.
        paths = Matisse.obtainPathResult(data);
        startUploading("图片识别中...");
        DbEmotionSave dbEmotionSave = DbEmotionSave.getInstance(getContext());
        ocrGetWord(dbEmotionSave);
    }

    /**
     * The position in paths being handled now; it stays shared across the asynchronous callbacks
     * and goes back to 0 once every path has been handled.
     */
    int ocrIndex = 0;

    /**
     * Handles one path per call and calls itself again from the final callback, so pictures are
     * processed in sequence. With 3 paths, indexes 0, 1 and 2 are handled, then index 3 reaches
     * the end: the index resets, the finished toast shows, and the library reloads. A path already
     * in the database, a failed bitmap load or a failed OCR request moves on to the next path
     * without saving.
     */
    private void ocrGetWord(DbEmotionSave dbEmotionSave) {
        if (ocrIndex >= paths.size()) {
            ocrIndex = 0;
            stopUploading("识别完毕！");
            initData();
            return;
        }
        final Emotion emotion = new Emotion();
        if (!dbEmotionSave.isHasEmotion(paths.get(ocrIndex))) {
            // The bitmap is decoded only to record the picture's width and height before the OCR
            // request.
            Glide.with(getContext())
                    .asBitmap()
                    .load(paths.get(ocrIndex)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    emotion.setWidth(resource.getWidth());
                    emotion.setHeight(resource.getHeight());
                    ServerRequest.instance(getContext()).requestOcrWord(paths.get(ocrIndex), new OnOcrListener() {
                        @Override
                        public void onSuccess(String result) {
                            emotion.setSystemPath(paths.get(ocrIndex));
                            // The description is the OCR text, then "@dep@", then the image type,
                            // the layout that the GIF and no-text tags query against.
                            emotion.setDeDescribe(result + "@dep@" + ImageUtils.getImgType(paths.get(ocrIndex)));
                            emotion.setType(0);
                            dbEmotionSave.saveEmotion(emotion);
                            // The progress text uses the 1-based index of the picture just saved,
                            // e.g. "2/3" after the second, and it is built before ocrIndex
                            // advances.
                            String content = "图片识别中" + (ocrIndex + 1) + "/" + paths.size() + "...";
                            startUploading(content);
                            ocrIndex++;
                            ocrGetWord(dbEmotionSave);
                        }

                        @Override
                        public void onFail() {
                            // The picture is skipped, unsaved, and the next one is read.
                            ocrIndex++;
                            ocrGetWord(dbEmotionSave);
                        }
                    });
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    ocrIndex++;
                    ocrGetWord(dbEmotionSave);
                }
            });

        } else {
            ocrIndex++;
            ocrGetWord(dbEmotionSave);
        }
    }

    /**
     * Loads every saved emotion off the main thread. Clearing happens first and filling last, both
     * on the main thread.
     */
    private class DbSearchSysn extends AsyncTask<Void, Void, Void> {

        private boolean isUpdateUI;
        private List<Emotion> allEmotions;

        public DbSearchSysn(boolean isUpdateUI) {
            this.isUpdateUI = isUpdateUI;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recreates the lists only if dbEmotions was never set; otherwise both are emptied in
            // place so the adapter keeps its list.
            if (dbEmotions == null) {
                emotions = new ArrayList<>();
                dbEmotions = new ArrayList<>();
            } else {
                dbEmotions.clear();
                emotions.clear();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DbEmotionSave dbEmotionSave = DbEmotionSave.getInstance(getContext());
            allEmotions = dbEmotionSave.getAllEmotions();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The lists are filled here, on the main thread that reads them; clearing first keeps
            // a refresh that overlaps another from adding the library twice.
            dbEmotions.clear();
            dbEmotions.addAll(allEmotions);
            // isUpdateUI false would only refresh dbEmotions; every call in this class passes
            // true.
            if (isUpdateUI) {
                emotions.clear();
                // The first page holds 19 entries, the same size loadMoreData appends.
                if (dbEmotions.size() > 19) {
                    emotions.addAll(dbEmotions.subList(0, 19));
                } else {
                    emotions.addAll(dbEmotions);
                }
                emoAdapter.notifyDataSetChanged();
                search_pmr_result.setRefreshing(false);
                // Pull-to-refresh is turned off after each load, so refreshes then come from tag
                // 0, picker results, broadcasts or becoming visible.
                search_pmr_result.setPullRefreshEnable(false);
                // An empty library shows the no-results panel, whose button then opens the picker
                // because isSearch is still false.
                if (dbEmotions.size() <= 0) {
                    search_rl_no.setVisibility(View.VISIBLE);
                } else {
                    search_rl_no.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        getContext().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Collects the file name of every picture in the full library, not only the shown page.
     */
    private List<String> loadPaths() {
        List<String> paths = new ArrayList<>();
        for (Emotion e : dbEmotions) {
            paths.add(ImageUtils.getImgName(e.getSystemPath()));
        }
        return paths;
    }

    /**
     * The full list the grid pages through, either the whole library or the last query result.
     */
    private List<Emotion> dbEmotions;
    /**
     * The latest query result, shared by the live suggestions and resetResult.
     */
    private List<Emotion> searchEmotions;
}
