package fenratra.emoticon.com.emoticon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app from its launcher activity, with the stand-in server
 * running, and prints each screen it reaches with the texts it shows. Not a test: its name does not
 * end in Test, so only -Dtest=RunApp runs it.
 */
public class RunApp extends TestSupport {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        ViewGroup banner = splash.findViewById(R.id.banner_guide_content);
        ViewPager guide = (ViewPager) banner.getChildAt(0);
        if (guide.getAdapter() != null) {
            // first launch: the guide's last page has the start button
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            idleFor(100);
            show(splash);
            splash.findViewById(R.id.appfirst_tv_start).performClick();
        }
        idleFor(2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
        show(main);
    }

    private static void show(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        Rect rect = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
