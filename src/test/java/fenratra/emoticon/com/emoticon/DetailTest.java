/*
 * Opens EmotionDetailActivity from the second library cell and checks that it starts on that item.
 * It then edits the description through a dialog, shares to WeChat, toggles the top and bottom
 * bars by tapping the picture, and closes with back. The edit has to reach the detail text, the
 * database row and the library list.
 */
package fenratra.emoticon.com.emoticon;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import fenratra.emoticon.com.emoticon.activity.EmotionDetailActivity;
import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen of a library emoticon. */
public class DetailTest extends TestSupport {

    @Test
    public void detailOpensAtTheTappedOneEditsSharesAndTogglesItsBars() throws Exception {
        // Both items are stored with last argument 0 and listed newest first, so cell 1 is p01
        // with 开心 and the pager opens at index 1.
        store("p01.png", "开心@dep@png", 0);
        store("p02.gif", "跳舞@dep@gif", 0);
        MainActivity main = LibraryTest.main(2);
        LibraryTest.cell(main, 1).findViewById(R.id.emo_rl_container).performClick();
        EmotionDetailActivity detail = started(main, EmotionDetailActivity.class);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.muti_cvp)).getCurrentItem());
        assertEquals("开心", text(detail, R.id.detail_tv_detail));

        detail.findViewById(R.id.detail_iv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_et_dep)).setText("大笑");
        // Confirming replaces only the words before @dep@png. getAllEmotions is newest first as
        // well, so index 1 is the edited row.
        edit.findViewById(R.id.edit_tv_edit).performClick();
        assertEquals("大笑", text(detail, R.id.detail_tv_detail));
        assertEquals("大笑@dep@png", DbEmotionSave.getInstance(main).getAllEmotions().get(1).getDeDescribe());
        // The list reloads after the edit, so the test waits for both rows before reading the
        // descriptions through shown.
        waitForCount(LibraryTest.list(main), 2);
        assertEquals("大笑@dep@png", LibraryTest.shown(main).get(1));

        detail.findViewById(R.id.detail_iv_share).performClick();
        popup().findViewById(R.id.pop_detail_wechat).performClick();
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());

        // The first tap on the picture hides both bars, and a second tap shows them again.
        detail.findViewById(R.id.detail_pv).performClick();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.detail_rl_top).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.detail_rl_bottom).getVisibility());
        detail.findViewById(R.id.detail_pv).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_rl_bottom).getVisibility());
        detail.findViewById(R.id.detail_iv_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
