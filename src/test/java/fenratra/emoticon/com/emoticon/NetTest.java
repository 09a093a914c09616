/*
 * Drives the hot tab, the net detail screen and the net search screen against StandInServer and
 * checks what they list, page through, search, save and share. The shared helpers open the hot tab
 * and wait until both its first page of results and its tag strip have arrived. Searching goes
 * through the SearchView's child views by position, and list cells are reached through their view
 * holders. Saved pictures are checked in DbEmotionSave and search history in DbSearchNetSave.
 */
package fenratra.emoticon.com.emoticon;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.activity.EmotionDetailNetActivity;
import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.activity.NetSearchActivity;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.db.DbSearchNetSave;
import fenratra.emoticon.com.emoticon.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import km.lmy.searchview.SearchView;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Net emoticons in the 热门 tab, their detail screen and the net search screen. */
public class NetTest extends TestSupport {

    /**
     * Returns only after the first page holds PAGE_SIZE items and the tag strip has more than its
     * one fixed first entry, so callers can use both at once.
     */
    static MainActivity hotTab() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tv_hot).performClick();
        waitForCount(recycler(main.findViewById(R.id.hot_pmr_result)), StandInServer.PAGE_SIZE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((HorizontalListView) main.findViewById(R.id.hot_tag)).getAdapter().getCount() > 1;
            }
        });
        return main;
    }

    static RecyclerView hotList(MainActivity main) {
        return recycler(main.findViewById(R.id.hot_pmr_result));
    }

    /** The pictures listed, as the detail screen opened from the first one receives them. */
    static List<Emotion> listed(MainActivity main) {
        // Tapping the first cell starts the detail screen, and the started intent is read back
        // instead of a launched activity.
        hotList(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EmotionDetailNetActivity.class.getName(), intent.getComponent().getClassName());
        // The list travels whole in the "emotions" extra, which is why a single tap exposes every
        // listed picture.
        return (List<Emotion>) intent.getSerializableExtra("emotions");
    }

    private static void scrollToEnd(RecyclerView list) {
        // A distance far past any content reaches the bottom in one call, which is what makes the
        // list ask for its next page.
        list.scrollBy(0, 100000);
        idle();
    }

    private static ViewGroup searchBox(MainActivity main) {
        // The SearchView's first child is used by position: child 0 is the text field, child 1
        // holds the history rows and child 2 is the control that clears the history.
        return (ViewGroup) ((SearchView) main.findViewById(R.id.hot_hot)).getChildAt(0);
    }

    private static void searchFor(MainActivity main, String word) throws Exception {
        main.findViewById(R.id.hot_iv_hot).performClick();
        EditText input = (EditText) searchBox(main).getChildAt(0);
        input.setText(word);
        // Sending the search action runs the same path as the keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void hotTabPagesThroughTheSiteUntilItsEnd() throws Exception {
        MainActivity main = hotTab();
        RecyclerView list = hotList(main);
        Emotion first = listed(main).get(0);
        // The description keeps its "@dep@png" tail, while the id and the saved path are built
        // from the file name taken from the download address.
        assertEquals("开心 笑脸@dep@png", first.getDeDescribe());
        assertEquals(StandInServer.start() + "/img/p01.png", first.getDownUrl());
        assertEquals("p01.png", first.getEmotionId());
        assertEquals(Constant.Save_Emotion_Path + "p01.png", first.getSystemPath());
        scrollToEnd(list);
        // Each scroll to the end loads one more page: the count rises to 12 and then to 14.
        waitForCount(list, 12);
        scrollToEnd(list);
        waitForCount(list, 14);
        scrollToEnd(list);
        // The pause and idle let any late page arrive, so the assertion below shows that the list
        // stopped at 14 instead of racing a load that was still running.
        Thread.sleep(500);
        idle();
        scrollToEnd(list);
        Thread.sleep(500);
        idle();
        assertEquals(14, list.getAdapter().getItemCount());
        // Reaching the end of the data must not show the no-results view.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.hot_rl_no).getVisibility());

        HorizontalListView tags = main.findViewById(R.id.hot_tag);
        // Choosing the first tag starts paging again from the first page, and a further scroll
        // loads the next page as before.
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        waitForCount(list, StandInServer.PAGE_SIZE);
        scrollToEnd(list);
        waitForCount(list, 12);
    }

    @Test
    public void tagsAndSearchHistoryShowTheSitesResults() throws Exception {
        MainActivity main = hotTab();
        HorizontalListView tags = main.findViewById(R.id.hot_tag);
        // Of the 14 entries, the first is fixed and the rest come from the site.
        assertEquals("全部", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals(14, tags.getAdapter().getCount());
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        waitForCount(hotList(main), 2);
        assertEquals("开心", text(main, R.id.hot_tv_title));
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        // Leaving the tag and choosing it again has to replace the list: after the pause the count
        // is still 2, not 4.
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        waitForCount(hotList(main), 2);
        Thread.sleep(300);
        idle();
        assertEquals(2, hotList(main).getAdapter().getItemCount());

        searchFor(main, "睡觉");
        waitForCount(hotList(main), 1);
        assertEquals("睡觉 晚安@dep@gif", listed(main).get(0).getDeDescribe());
        // The search word is stored as the only history entry.
        assertEquals(Arrays.asList("睡觉"), DbSearchNetSave.getInstance(main).getAllSearches());
        main.findViewById(R.id.hot_iv_hot).performClick();
        ((ViewGroup) searchBox(main).getChildAt(1)).getChildAt(0).performClick();
        waitForCount(hotList(main), 1);
        main.findViewById(R.id.hot_iv_hot).performClick();
        searchBox(main).getChildAt(2).performClick();
        assertTrue(DbSearchNetSave.getInstance(main).getAllSearches().isEmpty());
        main.findViewById(R.id.hot_iv_hot).performClick();

        searchFor(main, "不存在");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.hot_rl_no).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("木有找到唉，下拉试一下！", snack(main));

        main.findViewById(R.id.hot_iv_refresh).performClick();
        // Refreshing empties the tag strip at once, before the new tags arrive.
        assertEquals(0, tags.getAdapter().getCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags.getAdapter().getCount() == 14;
            }
        });

        // Registering /so/init in the server's broken map makes the tag request fail, and the
        // strip is left with only its fixed first entry.
        StandInServer.broken.put("/so/init", 200);
        main.findViewById(R.id.hot_iv_refresh).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags.getAdapter().getCount() == 1;
            }
        });
        assertEquals("全部", ((TextView) tags.getChildAt(0)).getText().toString());
    }

    @Test
    public void leavingBeforeTheTagsArriveIsQuiet() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.hot_iv_refresh).performClick();
        // The refresh is still pending when the activity is destroyed; the pause and idle let its
        // answer arrive, and the test passes if nothing throws.
        main.pause().stop().destroy();
        Thread.sleep(500);
        idle();
    }

    @Test
    public void downloadSavesIntoTheLibraryOnceAndSharingHandsOnTheAddress() throws Exception {
        final MainActivity main = hotTab();
        View cell = hotList(main).findViewHolderForAdapterPosition(0).itemView;
        cell.findViewById(R.id.emonet_iv_qq).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The QQ share hands on the picture's remote address as the stream, not a saved file.
        assertEquals(Uri.parse(StandInServer.start() + "/img/p01.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        cell.findViewById(R.id.emonet_iv_download).performClick();
        waitForSnack(main, "已保存到表情库");
        Emotion saved = DbEmotionSave.getInstance(main).getAllEmotions().get(0);
        assertEquals(Constant.Save_Emotion_Path + "p01.png", saved.getSystemPath());
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        assertEquals(1, saved.getType());
        // The saved record keeps the picture's size and type 1, and a non-empty file exists at its
        // path.
        assertTrue(new File(saved.getSystemPath()).length() > 0);

        cell.findViewById(R.id.emonet_iv_download).performClick();
        waitForSnack(main, "表情库中已经存在");
        // A second download reports that the picture exists and adds no row.
        assertEquals(1, DbEmotionSave.getInstance(main).getAllEmotions().size());

        main.findViewById(R.id.main_tv_search).performClick();
        // The library tab then lists the saved picture.
        waitForCount(LibraryTest.list(main), 1);
    }

    @Test
    public void netDetailShowsTheCaptionAndDownloads() throws Exception {
        MainActivity main = hotTab();
        hotList(main).findViewHolderForAdapterPosition(2).itemView.performClick();
        final EmotionDetailNetActivity detail = started(main, EmotionDetailNetActivity.class);
        // The caption is shown without the "@dep@" tail.
        assertEquals("生气 怒火", text(detail, R.id.detailnet_tv_detailnet));
        detail.findViewById(R.id.detailnet_iv_download).performClick();
        waitForSnack(detail, "已保存到表情库");
        assertEquals(Constant.Save_Emotion_Path + "p03.png", DbEmotionSave.getInstance(main).getAllEmotions().get(0).getSystemPath());

        detail.findViewById(R.id.detailnet_iv_share).performClick();
        View popup = popup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.pop_detail_downcontainer).getVisibility());
        // Saving again from the share popup finds the picture already in the library.
        popup.findViewById(R.id.pop_detail_downcontainer).performClick();
        waitForSnack(detail, "表情库中已经存在");
        detail.findViewById(R.id.detailnet_iv_share).performClick();
        popup().findViewById(R.id.pop_detail_qq).performClick();
        assertEquals(Uri.parse(StandInServer.start() + "/img/p03.png"),
                shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void netSearchListsTheWordsResultsAndDownloads() throws Exception {
        // The search word arrives in the "word" extra and also becomes the screen's title.
        Intent intent = new Intent().putExtra("word", "开心");
        final NetSearchActivity search = Robolectric.buildActivity(NetSearchActivity.class, intent).setup().get();
        RecyclerView list = recycler(search.findViewById(R.id.netsearch_pmr_result));
        waitForCount(list, 2);
        assertEquals("开心", text(search, R.id.title_tv_title));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.emonet_iv_download).performClick();
        waitForSnack(search, "已保存到表情库");
        assertEquals(Constant.Save_Emotion_Path + "p02.gif", DbEmotionSave.getInstance(search).getAllEmotions().get(0).getSystemPath());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(EmotionDetailNetActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a result opens the net detail screen at that result's position.
        assertEquals(0, detail.getIntExtra("position", -1));

        // A word with no results shows the screen's empty view.
        final NetSearchActivity none = Robolectric.buildActivity(NetSearchActivity.class, new Intent().putExtra("word", "不存在")).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.findViewById(R.id.netsearch_tv_no).getVisibility() == View.VISIBLE;
            }
        });
    }
}
