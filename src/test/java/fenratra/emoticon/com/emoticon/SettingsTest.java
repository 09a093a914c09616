/*
 * Robolectric tests that drive each screen through clicks and check what it shows, stores, copies
 * or starts. Each test builds its own activity and reads results through TestSupport helpers such
 * as text, snack and popup, which idle the main looper before reading. State carries from a click
 * to later assertions through files under Constant.Save_Emotion_Cache and the UserShareSet
 * preferences. The update test downloads a file served by StandInServer from stubs/site, while
 * waitFor keeps the main looper running until the download is over.
 */
package fenratra.emoticon.com.emoticon;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.activity.SetAboutActivity;
import fenratra.emoticon.com.emoticon.activity.SetClearActivity;
import fenratra.emoticon.com.emoticon.activity.SetEasyActivity;
import fenratra.emoticon.com.emoticon.activity.WebViewActivity;
import fenratra.emoticon.com.emoticon.bean.MJDetail;
import fenratra.emoticon.com.emoticon.listener.OnPopShareListener;
import fenratra.emoticon.com.emoticon.utils.UpdateApp;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;
import fenratra.emoticon.com.emoticon.view.BottomShare;
import fenratra.emoticon.com.emoticon.view.PopBottom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screens, the web page screen, the app update download and the share popup control. */
public class SettingsTest extends TestSupport {

    @Test
    public void clearSpaceEmptiesTheCacheFolder() throws Exception {
        // Two 1024-byte files, one of them inside the sub folder, add up to 2048 bytes, which the
        // screen must show as 2.00K; the nested file shows that the size counts subfolders too.
        File cache = new File(Constant.Save_Emotion_Cache, "sub");
        cache.mkdirs();
        Files.write(new File(cache, "a").toPath(), new byte[1024]);
        Files.write(new File(Constant.Save_Emotion_Cache, "b").toPath(), new byte[1024]);
        SetClearActivity clear = Robolectric.buildActivity(SetClearActivity.class).setup().get();
        assertEquals("清理空间", text(clear, R.id.title_tv_title));
        assertEquals("2.00K", text(clear, R.id.clear_file_size));
        clear.findViewById(R.id.setclear_tv_clear).performClick();
        assertEquals("清理完毕", snack(clear));
        assertEquals("0B", text(clear, R.id.clear_file_size));
        // Only the top-level file is checked, so this test does not say whether the sub folder
        // itself is removed.
        assertFalse(new File(Constant.Save_Emotion_Cache, "b").exists());
    }

    @Test
    public void aboutShowsTheWordBallContactAndGroup() throws Exception {
        SetAboutActivity about = Robolectric.buildActivity(SetAboutActivity.class).setup().get();
        ViewGroup ball = about.findViewById(R.id.about_ball);
        List<String> words = new ArrayList<>();
        // Children are read in child order, so the test also fixes the order of the words to that
        // of Constant.About_Items.
        for (int i = 0; i < ball.getChildCount(); i++) words.add(((TextView) ball.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList(Constant.About_Items), words);

        // With checkActivities on, Robolectric's startActivity fails for an intent that nothing
        // resolves, so the first click finds no QQ and the screen answers with the install-QQ
        // message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.about_tv_our).performClick();
        assertEquals("请安装QQ", snack(about));
        // The chat URI must equal the one the screen sends, or the registered resolve info would
        // not match and the second click would fail as the first did.
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=1234567890"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.Chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(chat, qq);
        about.findViewById(R.id.about_tv_our).performClick();
        assertEquals(chat.getData(), shadowOf(about).getNextStartedActivity().getData());

        about.findViewById(R.id.about_tv_group).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已经复制QQ号到粘贴板，请前往QQ添加群", snack(about));
    }

    @Test
    public void quickActionIsChosenStoredAndShown() {
        SetEasyActivity easy = Robolectric.buildActivity(SetEasyActivity.class).setup().get();
        // With nothing stored, the setting reads as 0, which is shown as the default popup menu.
        assertEquals("默认弹出菜单", text(easy, R.id.seteasy_detail));
        easy.findViewById(R.id.seteasy_item).performClick();
        popup().findViewById(R.id.pop_detail_qq).performClick();
        assertEquals("分享到QQ", text(easy, R.id.seteasy_detail));
        // Choices map QQ to 1, WeChat to 2 and the popup's down container back to 0.
        assertEquals(1, UserShareSet.instance(easy).getEasy());
        easy.findViewById(R.id.seteasy_item).performClick();
        popup().findViewById(R.id.pop_detail_wechat).performClick();
        assertEquals(2, UserShareSet.instance(easy).getEasy());
        // A freshly built screen shows the stored WeChat choice, so the value outlives the
        // activity that set it.
        SetEasyActivity again = Robolectric.buildActivity(SetEasyActivity.class).setup().get();
        assertEquals("分享到微信", text(again, R.id.seteasy_detail));
        again.findViewById(R.id.seteasy_item).performClick();
        popup().findViewById(R.id.pop_detail_downcontainer).performClick();
        // The value is read through the first activity's context, yet it reflects the choice made
        // on the second screen.
        assertEquals(0, UserShareSet.instance(easy).getEasy());
        assertEquals("默认弹出菜单", text(again, R.id.seteasy_detail));

        // A PopBottom opened directly with these two string rows and a null listener leaves its
        // down-container row not shown.
        new PopBottom(again).showPop(new int[]{R.string.share_qq, R.string.share_wechat}, null);
        assertFalse(popup().findViewById(R.id.pop_detail_downcontainer).isShown());
    }

    @Test
    public void webPageScreenLoadsTheAddressItIsGiven() {
        MJDetail detail = new MJDetail();
        detail.setWeb_url("https://example.com/page.html");
        // The MJDetail travels as the "mj" extra, and the screen loads its web_url unchanged.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("mj", detail)).setup().get();
        assertEquals("https://example.com/page.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void updateDownloadShowsProgressAndOpensNoInstallerForAForeignFile() throws Exception {
        Activity activity = Robolectric.buildActivity(SetEasyActivity.class).setup().get();
        final List<Integer> progress = new ArrayList<>();
        // A JPEG is downloaded in place of an APK, and the listener records every percentage
        // reported.
        new UpdateApp(activity).updateApp(StandInServer.start() + "/img/p04.jpg", new UpdateApp.OnUpdateProgressListener() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        });
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is already up when updateApp returns.
        assertEquals(1, shadowOf(notifications).size());
        final File apk = new File(Environment.getExternalStorageDirectory(), "UpdateApp/app.apk");
        // The notification going away marks the end of the download; each pass idles the main
        // looper, so anything the download posts to the main thread runs.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications).size() == 0;
            }
        });
        // Equal lengths show that the whole served file was written to UpdateApp/app.apk in
        // external storage, whatever its content.
        assertEquals(new File("stubs/site/img/p04.jpg").length(), apk.length());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Because the file is not a package, no installer activity may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharePopupReportsEachRowAndClosesWithoutReportOtherwise() {
        Activity activity = Robolectric.buildActivity(SetEasyActivity.class).setup().get();
        BottomShare share = new BottomShare(activity);
        final List<Integer> reports = new ArrayList<>();
        OnPopShareListener listener = new OnPopShareListener() {
            @Override
            public void onClick(int position) {
                reports.add(position);
            }
        };
        // The last two ids close the popup without a report, so reports holds only the first four
        // positions, in row order.
        int[] rows = {R.id.pop_share_qq, R.id.pop_share_wechat, R.id.pop_share_delete, R.id.pop_share_top,
                R.id.pop_share_dismiss, R.id.pop_share_container};
        for (int row : rows) {
            // The popup is shown afresh on each pass because every click closes it, whether it
            // reports or not.
            share.showSharePop(listener);
            PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(window.isShowing());
            window.getContentView().findViewById(row).performClick();
            assertFalse(window.isShowing());
        }
        assertEquals(Arrays.asList(BottomShare.Share_QQ, BottomShare.Share_WeChat, BottomShare.Share_Delete, BottomShare.Share_Top), reports);
    }
}
