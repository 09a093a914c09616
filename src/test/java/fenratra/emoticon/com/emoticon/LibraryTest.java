/*
 * Covers the library tab of MainActivity: paging of stored emoticons, the empty view, tag and
 * search filtering with search history, the share popup with delete, and the long-press quick
 * action chosen in UserShareSet. The static helpers reach into the list, the tag strip and the
 * child views of the SearchView, and other test classes call them. shown reads what is listed from
 * the emotions extra that the detail screen is started with.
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

import fenratra.emoticon.com.emoticon.activity.EmotionDetailActivity;
import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.activity.NetSearchActivity;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.db.DbSearchSave;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;
import fenratra.emoticon.com.emoticon.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import km.lmy.searchview.SearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 表情库 tab's list, tags, search, share, delete and quick action. */
public class LibraryTest extends TestSupport {

    static RecyclerView list(MainActivity main) {
        return recycler(main.findViewById(R.id.search_pmr_result));
    }

    /**
     * Builds a new MainActivity and waits until its list holds the expected count, so callers can
     * use cells straight away.
     */
    static MainActivity main(final int items) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForCount(list(main), items);
        return main;
    }

    static View cell(MainActivity main, int position) {
        // The position must already be laid out; otherwise findViewHolderForAdapterPosition
        // returns null and this throws.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The descriptions of the listed emoticons, as the detail screen opened from the first one receives them. */
    static List<String> shown(MainActivity main) {
        // Clicking the first cell starts the detail screen with the emotions extra. The result is
        // cut to the adapter's item count.
        cell(main, 0).findViewById(R.id.emo_rl_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        List<String> describes = new ArrayList<>();
        for (Emotion e : (List<Emotion>) intent.getSerializableExtra("emotions")) describes.add(e.getDeDescribe());
        return describes.subList(0, list(main).getAdapter().getItemCount());
    }

    static void tapTag(MainActivity main, int position) {
        HorizontalListView tags = main.findViewById(R.id.search_tag);
        // HorizontalListView items are clicked through performItemClick, passing the position as
        // both the position and the id.
        tags.performItemClick(tags.getChildAt(position), position, position);
        idle();
    }

    static EditText searchInput(MainActivity main) {
        // The input is the first child of the SearchView's first child. The history rows sit in
        // the second child, which is what searchRows reads.
        return (EditText) ((ViewGroup) ((SearchView) main.findViewById(R.id.search_search)).getChildAt(0)).getChildAt(0);
    }

    static List<String> searchRows(MainActivity main) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((SearchView) main.findViewById(R.id.search_search)).getChildAt(0)).getChildAt(1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        return texts;
    }

    /**
     * Opens search, types the word and fires the IME search action, as the keyboard would.
     */
    static void search(MainActivity main, String word) {
        main.findViewById(R.id.search_iv_search).performClick();
        searchInput(main).setText(word);
        searchInput(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void listShowsNewestFirst19AtATimeAndMoreOnScrolling() throws Exception {
        // Items e0 to e24 are stored in order. The first page holds the 19 newest, e24 down to e6,
        // and scrolling loads the remaining 6.
        for (int i = 0; i < 25; i++) {
            store("p01.png", "e" + i + "@dep@png", 1);
        }
        MainActivity main = main(19);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.search_rl_no).getVisibility());
        assertEquals("e24@dep@png", shown(main).get(0));
        assertEquals("e6@dep@png", shown(main).get(18));
        list(main).scrollBy(0, 100000);
        idle();
        assertEquals(25, list(main).getAdapter().getItemCount());
    }

    @Test
    public void emptyLibraryShowsTheNoEmoticonView() throws Exception {
        MainActivity main = main(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_rl_no).getVisibility());
        assertEquals("上传表情", text(main, R.id.search_tv_upload));
    }

    @Test
    public void tagsAndSearchesFilterTheList() throws Exception {
        store("p01.png", "开心 笑脸@dep@png", 0);
        store("p02.gif", "开心 跳舞@dep@gif", 0);
        store("p03.png", "null@dep@png", 0);
        MainActivity main = main(3);
        // Tag 1 keeps only the 开心 跳舞 item and tag 2 only the item described as null. In these
        // filtered results the descriptions come without the @dep@ part.
        tapTag(main, 1);
        assertEquals(java.util.Arrays.asList("开心 跳舞"), shown(main));
        tapTag(main, 2);
        assertEquals(java.util.Arrays.asList("null"), shown(main));

        main.findViewById(R.id.search_iv_search).performClick();
        searchInput(main).setText("开心");
        // Typing offers matching descriptions as rows. Submitting filters the list to 2, saves 开心
        // to history and adds it as tag 3, which is selected.
        assertEquals(java.util.Arrays.asList("开心 笑脸", "开心 跳舞"), searchRows(main));
        searchInput(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals(java.util.Arrays.asList("开心"), DbSearchSave.getInstance(main).getAllSearches());
        HorizontalListView tags = main.findViewById(R.id.search_tag);
        assertEquals("开心", ((TextView) tags.getChildAt(3)).getText().toString());
        assertTrue(tags.getChildAt(3).isSelected());

        // Tag 0 brings back all three. Tapping it twice more must still leave 3, which is checked
        // again after a pause.
        tapTag(main, 0);
        waitForCount(list(main), 3);
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        waitForCount(list(main), 3);
        Thread.sleep(300);
        idle();
        assertEquals(3, list(main).getAdapter().getItemCount());
    }

    @Test
    public void historyIsReusedAndClearedAndAWordWithNoMatchOffersNetSearch() throws Exception {
        store("p01.png", "开心 笑脸@dep@png", 0);
        store("p03.png", "生气 怒火@dep@png", 0);
        DbSearchSave.getInstance(RuntimeEnvironment.getApplication()).saveSearch("生气");
        MainActivity main = main(2);
        main.findViewById(R.id.search_iv_search).performClick();
        // The saved search is the only history row, and clicking it filters the list to the
        // matching item.
        assertEquals(java.util.Arrays.asList("生气"), searchRows(main));
        ViewGroup rows = (ViewGroup) searchInput(main).getParent();
        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
        idle();
        assertEquals(java.util.Arrays.asList("生气 怒火"), shown(main));

        main.findViewById(R.id.search_iv_search).performClick();
        // The third child of the input's parent clears the history.
        rows.getChildAt(2).performClick();
        assertTrue(DbSearchSave.getInstance(main).getAllSearches().isEmpty());
        main.findViewById(R.id.search_iv_search).performClick();

        // A word with no match shows the empty view with a net-search button, which passes the
        // word to NetSearchActivity.
        search(main, "睡觉");
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_rl_no).getVisibility());
        assertEquals("网络搜索", text(main, R.id.search_tv_upload));
        main.findViewById(R.id.search_tv_upload).performClick();
        Intent net = shadowOf(main).getNextStartedActivity();
        assertEquals(NetSearchActivity.class.getName(), net.getComponent().getClassName());
        assertEquals("睡觉", net.getStringExtra("word"));
    }

    private static Intent sent(MainActivity main, String app) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(app, intent.getPackage());
        return intent;
    }

    @Test
    public void sharePopupSendsToQQOrWeChatAndDeletes() throws Exception {
        store("p01.png", "开心@dep@png", 0);
        store("p02.gif", "跳舞@dep@gif", 0);
        MainActivity main = main(2);
        cell(main, 0).findViewById(R.id.emo_iv_share).performClick();
        popup().findViewById(R.id.pop_detail_qq).performClick();
        // Cell 0 is p02.gif, the newest item, and the QQ share sends it as a content Uri under
        // Emotion.
        Uri image = sent(main, "com.tencent.mobileqq").getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue(image.getPath().endsWith("/Emotion/p02.gif"));
        cell(main, 0).findViewById(R.id.emo_iv_share).performClick();
        popup().findViewById(R.id.pop_detail_wechat).performClick();
        sent(main, "com.tencent.mm");

        cell(main, 0).findViewById(R.id.emo_iv_share).performClick();
        assertEquals("删除", ((TextView) popup().findViewById(R.id.pop_detail_down)).getText().toString());
        // Delete in the popup removes the item from the list and the database, leaving only p01.
        popup().findViewById(R.id.pop_detail_downcontainer).performClick();
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals(1, DbEmotionSave.getInstance(main).getAllEmotions().size());
        assertEquals("删除成功！", snack(main));
        assertEquals(java.util.Arrays.asList("开心@dep@png"), shown(main));
    }

    @Test
    public void longPressDoesTheChosenQuickAction() throws Exception {
        store("p01.png", "开心@dep@png", 0);
        MainActivity main = main(1);
        View cell = cell(main, 0).findViewById(R.id.emo_rl_container);
        assertTrue(cell.performLongClick());
        assertTrue(popup().isShown());
        // Before setEasy is called a long press shows the popup. With easy 1 it sends straight to
        // QQ and with 2 to WeChat, and each value is read by a fresh MainActivity.
        UserShareSet.instance(main).setEasy(1);
        MainActivity again = main(1);
        cell(again, 0).findViewById(R.id.emo_rl_container).performLongClick();
        sent(again, "com.tencent.mobileqq");
        UserShareSet.instance(main).setEasy(2);
        MainActivity third = main(1);
        cell(third, 0).findViewById(R.id.emo_rl_container).performLongClick();
        sent(third, "com.tencent.mm");
    }
}
