/*
 * Robolectric tests of the splash screen, covering the first-run guide pager, the device entry
 * this launch adds to StandInServer, and the delayed hand-off to MainActivity. The first-run flag
 * in UserShareSet links the launches inside each test. It stays set until the guide's start button
 * is used, so a launch torn down another way shows the guide again.
 */
package fenratra.emoticon.com.emoticon;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.activity.SplashActivity;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and first-run guide. */
public class SplashTest extends TestSupport {

    /**
     * This relies on the banner's first child being its ViewPager, which is how the BGABanner stub
     * lays it out.
     */
    private static ViewPager guide(SplashActivity splash) {
        return (ViewPager) ((ViewGroup) splash.findViewById(R.id.banner_guide_content)).getChildAt(0);
    }

    @Test
    public void firstLaunchShowsTheGuideOnceAndLaterLaunchesGoStraightOn() throws Exception {
        // The count is taken first so that the wait below catches only the entry this launch adds.
        final int devices = StandInServer.devices.size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pages = guide(splash);
        assertEquals(3, pages.getAdapter().getCount());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.devices.size() > devices;
            }
        });
        assertEquals("fenratra.emoticon.com.emoticon", StandInServer.devices.get(devices).get("package"));
        assertTrue(UserShareSet.instance(splash).isShowPay());

        // The guide hides at once after start, but MainActivity starts only after about two
        // seconds: nothing is started at 1900 ms, and it is started by 2100 ms.
        pages.setCurrentItem(2);
        idle();
        splash.findViewById(R.id.appfirst_tv_start).performClick();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.banner_guide_content).getVisibility());
        idleFor(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(200);
        started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A later launch gives the guide pager no adapter and still reaches MainActivity within
        // 2100 ms.
        assertNull(guide(again).getAdapter());
        idleFor(2100);
        started(again, MainActivity.class);
    }

    @Test
    public void leavingTheGuideAnotherWayShowsItNextTime() {
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        first.pause().stop().destroy();
        // Leaving through pause, stop and destroy without pressing start leaves the first-run flag
        // set.
        assertTrue(new UserShareSet(RuntimeEnvironment.getApplication()).isAPPFirst());
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(3, guide(second).getAdapter().getCount());
        assertFalse(second.isFinishing());
    }
}
