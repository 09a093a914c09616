/*
 * Checks that the main screen builds a three-page pager whose tabs and pages stay in step. After
 * setup and idling it checks the tab labels, the fragment order and the starting page. It then
 * changes page twice, once by tapping the second tab and once by setting the pager's item
 * directly, and each time checks the current item, the fragment's visible hint and which tab view
 * is selected.
 */
package fenratra.emoticon.com.emoticon;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.fragment.HotFragment;
import fenratra.emoticon.com.emoticon.fragment.MineFragment;
import fenratra.emoticon.com.emoticon.fragment.SearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's three tabs. */
public class MainActivityTest extends TestSupport {

    @Test
    public void tabsSwitchPagesByTapAndBySwipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("表情库", text(main, R.id.main_tv_search));
        assertEquals("热门", text(main, R.id.main_tv_hot));
        assertEquals("我的", text(main, R.id.main_tv_mine));
        ViewPager pager = main.findViewById(R.id.main_vp);
        // Only the first three fragments are checked, so this relies on the pager's pages being
        // registered first and in tab order.
        List<Fragment> pages = main.getSupportFragmentManager().getFragments().subList(0, 3);
        assertTrue(pages.get(0) instanceof SearchFragment && pages.get(1) instanceof HotFragment && pages.get(2) instanceof MineFragment);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.main_tv_search).isSelected());

        main.findViewById(R.id.main_tv_hot).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages.get(1).getUserVisibleHint());
        assertTrue(main.findViewById(R.id.main_tv_hot).isSelected());
        assertFalse(main.findViewById(R.id.main_tv_search).isSelected());

        // Setting the pager's item, instead of tapping a tab, stands for a swipe: the tab
        // selection has to follow the page change rather than the click.
        pager.setCurrentItem(2);
        idle();
        assertTrue(pages.get(2).getUserVisibleHint());
        assertTrue(main.findViewById(R.id.main_tv_mine).isSelected());
    }
}
