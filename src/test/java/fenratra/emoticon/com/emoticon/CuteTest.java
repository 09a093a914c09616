/*
 * Exercises emoticon-set browsing against pages served by StandInServer. It covers the hot tags in
 * CuteSearchActivity, paged set lists, the picture grid in CuteDetailsActivity with its share and
 * save overlay, and the failure callbacks of CuteHtmlUtils. Results arrive asynchronously, so the
 * tests wait on conditions with waitFor, waitForCount and waitForSnack rather than asserting
 * straight after a click.
 */
package fenratra.emoticon.com.emoticon;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.activity.CuteDetailsActivity;
import fenratra.emoticon.com.emoticon.activity.CuteSearchActivity;
import fenratra.emoticon.com.emoticon.bean.Cute;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.listener.OnCuteDetailResultListener;
import fenratra.emoticon.com.emoticon.listener.OnCuteResultListener;
import fenratra.emoticon.com.emoticon.utils.CuteHtmlUtils;
import fenratra.emoticon.com.emoticon.view.flowview.FlowView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Browsing emoticon sets. */
public class CuteTest extends TestSupport {

    @Test
    public void aTagListsItsSetsPageByPageAndASetShowsAndSavesItsPictures() throws Exception {
        final CuteSearchActivity search = Robolectric.buildActivity(CuteSearchActivity.class).setup().get();
        final FlowView tags = search.findViewById(R.id.cutesearch_flow_hot);
        // Tag views are added once the hot tags load, so the test waits for both before tapping
        // the second.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags.getChildCount() == 2;
            }
        });
        assertEquals("熊猫", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        // Tapping a tag hides the tag flow and fills the set list with the first page for that
        // tag.
        assertEquals(View.INVISIBLE, tags.getVisibility());
        RecyclerView sets = recycler(search.findViewById(R.id.cutesearch_rv_emotion));
        waitForCount(sets, StandInServer.SETS_PER_PAGE);
        // Scrolling to the end loads the next page, bringing the total to 7. The two later
        // scrolls, each followed by a pause, must add nothing, so the list stays at 7.
        sets.scrollBy(0, 100000);
        waitForCount(sets, 7);
        sets.scrollBy(0, 100000);
        Thread.sleep(500);
        idle();
        sets.scrollBy(0, 100000);
        Thread.sleep(500);
        idle();
        assertEquals(7, sets.getAdapter().getItemCount());
        // Scrolling back and idling lays out position 0, so findViewHolderForAdapterPosition(0)
        // below returns a holder.
        sets.scrollToPosition(0);
        idleFor(100);

        View first = sets.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("熊猫 1", ((TextView) first.findViewById(R.id.cute_tv_title)).getText().toString());
        first.performClick();
        // The set title carries over to the detail screen, which loads three pictures and hides
        // its loading image when done.
        final CuteDetailsActivity detail = started(search, CuteDetailsActivity.class);
        assertEquals("熊猫 1", text(detail, R.id.title_tv_title));
        RecyclerView pictures = recycler(detail.findViewById(R.id.cute_detail_result));
        waitForCount(pictures, 3);
        assertEquals(View.GONE, detail.findViewById(R.id.cutedetail_iv_loading).getVisibility());

        // Clicking a picture shows the overlay. The WeChat button then sends that picture's server
        // URL as the stream extra.
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cutedetail_rl_show).getVisibility());
        detail.findViewById(R.id.cutedetail_iv_wechat).performClick();
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(Uri.parse(StandInServer.start() + "/img/p09.gif"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Saving stores the set title, the @dep@ separator and the gif type as the description. A
        // second save of the same picture is refused and the library keeps one row.
        detail.findViewById(R.id.cutedetail_iv_download).performClick();
        waitForSnack(detail, "已保存到表情库");
        assertEquals("熊猫 1@dep@gif", DbEmotionSave.getInstance(detail).getAllEmotions().get(0).getDeDescribe());
        detail.findViewById(R.id.cutedetail_iv_download).performClick();
        waitForSnack(detail, "表情库中已经存在");
        assertEquals(1, DbEmotionSave.getInstance(detail).getAllEmotions().size());
        detail.findViewById(R.id.cutedetail_iv_dismiss).performClick();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.cutedetail_rl_show).getVisibility());
        // A tap on the overlay background hides it just as the dismiss button does.
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        detail.findViewById(R.id.cutedetail_rl_show).performClick();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.cutedetail_rl_show).getVisibility());
    }

    @Test
    public void pagesWithoutTheExpectedBlockReportFailure() throws Exception {
        CuteSearchActivity activity = Robolectric.buildActivity(CuteSearchActivity.class).setup().get();
        // Slots 0 and 2 hold the success flags and slots 1 and 3 hold the lists. A null flag means
        // that callback has not run yet, which is what waitFor checks.
        final Object[] answers = new Object[4];
        String tag = StandInServer.start() + "/biaoqing/tag0/";
        // "missing" names a block absent from the tag page, so getHotCutes reports false with a
        // null list. getCuteDetails, given the same tag page, likewise reports false with null.
        new CuteHtmlUtils(activity).getHotCutes(tag, "missing", new OnCuteResultListener() {
            @Override
            public void onResult(boolean isSuc, List<Cute> cutes) {
                answers[0] = isSuc;
                answers[1] = cutes;
            }
        });
        new CuteHtmlUtils(activity).getCuteDetails(tag, new OnCuteDetailResultListener() {
            @Override
            public void onResult(boolean isSuc, List<String> details) {
                answers[2] = isSuc;
                answers[3] = details;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers[0] != null && answers[2] != null;
            }
        });
        assertEquals(false, answers[0]);
        assertNull(answers[1]);
        assertEquals(false, answers[2]);
        assertNull(answers[3]);
    }
}
