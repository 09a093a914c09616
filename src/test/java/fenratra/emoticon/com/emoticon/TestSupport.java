package fenratra.emoticon.com.emoticon;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.base.bj.paysdk.utils.TrPay;

import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.db.DbSearchNetSave;
import fenratra.emoticon.com.emoticon.db.DbSearchSave;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the stand-in server, waiting for the app's threads, reading its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandInServer.start();
    }

    /** The app's singletons outlive an app start under Robolectric; each test starts them afresh. */
    @After
    public void resetSingletons() throws Exception {
        DbEmotionSave.getInstance(RuntimeEnvironment.getApplication()).closeDb();
        DbSearchSave.getInstance(RuntimeEnvironment.getApplication()).closeDb();
        DbSearchNetSave.getInstance(RuntimeEnvironment.getApplication()).closeDb();
        DbEmotionSave.isDbUpdate = false;
        Field trPay = TrPay.class.getDeclaredField("instance");
        trPay.setAccessible(true);
        trPay.set(null, null);
        PayTask.setPaidForTest(false);
        StandInServer.broken.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits until the list shows the given number of items, then lets its layout settle. */
    public static void waitForCount(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        idleFor(100);
    }

    /** The message of the Snackbar showing on the activity's screen, or null. */
    public static String snack(Activity activity) {
        idle();
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    public static void waitForSnack(final Activity activity, final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(snack(activity));
            }
        });
    }

    /**
     * The activity that the given one started, of the given class, started in turn. Like the
     * system, it hands over a copy of the intent, so lists in its extras are not shared.
     */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The RecyclerView inside a PullLoadMoreRecyclerView. */
    public static RecyclerView recycler(View pullLoadMore) {
        return (RecyclerView) ((ViewGroup) ((ViewGroup) pullLoadMore).getChildAt(0)).getChildAt(0);
    }

    /** Stores a picture of stubs/site in the library as the app keeps it: a file and a row. */
    public static Emotion store(String picture, String describe, int type) throws Exception {
        File file = new File(Constant.Save_Emotion_Path + picture);
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/site/img/" + picture).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Emotion emotion = new Emotion();
        emotion.setSystemPath(file.getPath());
        emotion.setDeDescribe(describe);
        emotion.setWidth(60);
        emotion.setHeight(80);
        emotion.setType(type);
        DbEmotionSave.getInstance(RuntimeEnvironment.getApplication()).saveEmotion(emotion);
        Thread.sleep(2);
        return emotion;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
