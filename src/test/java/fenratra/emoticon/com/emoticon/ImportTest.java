/*
 * Tests importing pictures from the system picker on the library tab. Each picked file is sent for
 * text recognition and saved with the recognised words, and the upload quota decides whether the
 * picker opens at all. drawn renders words into PNG files, and pick taps upload and answers the
 * picker with a ClipData of those files. The tests then wait for the title or snackbar that marks
 * the end of recognition.
 */
package fenratra.emoticon.com.emoticon;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.activity.BuyActivity;
import fenratra.emoticon.com.emoticon.activity.LoginActivity;
import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing pictures with text recognition, behind the upload quota. */
public class ImportTest extends TestSupport {

    /** A picture with printed words, drawn here. */
    private static File drawn(String words) throws Exception {
        // Headless mode lets AWT draw without a display; it is set before the first image is
        // created.
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(420, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 420, 120);
        g.setColor(Color.BLACK);
        // Large bold black text on a white 420 by 120 image keeps the words readable. The same
        // size comes back as the saved width and height.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
        g.drawString(words, 20, 85);
        g.dispose();
        // Files are named after the lower-cased words in the app's cache directory, so each
        // different word gets its own file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), words.toLowerCase() + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Taps upload and answers the picker with the given files; answers the picker's intent. */
    private static Intent pick(MainActivity main, File... files) {
        main.findViewById(R.id.search_iv_upload).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The first file starts the ClipData and the rest are added as items. At least one file
        // must be given, or files[0] throws.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The picker's own intent is returned so tests can check how it was launched.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        return picker;
    }

    @Test
    public void pickedPicturesAreRecognisedAndSavedWithTheirWords() throws Exception {
        final File hello = drawn("HELLO");
        File world = drawn("WORLD");
        Emotion known = store("p01.png", "known@dep@png", 0);
        final MainActivity main = LibraryTest.main(1);
        // The third file is the stored emoticon's own picture and is not saved again, so the
        // library grows from 1 to 3, not 4.
        Intent picker = pick(main, hello, world, new File(known.getSystemPath()));
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The title shows the recognising text while recognition runs and switches back to 表情库
        // when it ends.
        assertEquals("图片识别中...", text(main, R.id.search_tv_title));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "表情库".equals(text(main, R.id.search_tv_title));
            }
        });
        assertEquals("识别完毕！", snack(main));
        List<Emotion> saved = DbEmotionSave.getInstance(main).getAllEmotions();
        assertEquals(3, saved.size());
        // WORLD, picked after HELLO, is the newest and comes first. Each saved row keeps the
        // picked file's path and the drawn 420 by 120 size.
        assertEquals("WORLD@dep@png", saved.get(0).getDeDescribe());
        assertEquals(hello.getPath(), saved.get(1).getSystemPath());
        assertEquals("HELLO@dep@png", saved.get(1).getDeDescribe());
        assertEquals(420, saved.get(1).getWidth());
        assertEquals(120, saved.get(1).getHeight());
        waitForCount(LibraryTest.list(main), 3);
    }

    @Test
    public void picturesTheRecognitionServiceFailsOnAreSkipped() throws Exception {
        // Answering /ocr with 503 makes each recognition fail, so the run still ends with the done
        // snackbar but saves nothing.
        StandInServer.broken.put("/ocr", 503);
        final MainActivity main = LibraryTest.main(0);
        pick(main, drawn("HELLO"), drawn("WORLD"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "识别完毕！".equals(snack(main));
            }
        });
        assertEquals(0, DbEmotionSave.getInstance(main).getAllEmotions().size());
    }

    @Test
    public void leavingThePickerWithoutPicturesRecognisesNothing() throws Exception {
        MainActivity main = LibraryTest.main(0);
        main.findViewById(R.id.search_iv_upload).performClick();
        // A cancelled result with null data leaves the title and the library unchanged.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("表情库", text(main, R.id.search_tv_title));
        assertEquals(0, DbEmotionSave.getInstance(main).getAllEmotions().size());
    }

    @Test
    public void aGuestGetsTheTrialAllowanceAndThenTheLoginDialog() throws Exception {
        // Trial_Count - 1 uploads plus one downloaded item leave the guest room for exactly one
        // more upload. The picker therefore allows one picture, and only ONE of the two files is
        // saved.
        for (int i = 0; i < Constant.Trial_Count - 1; i++) store("p01.png", "x" + i + "@dep@png", 0);
        store("p02.gif", "downloaded@dep@gif", 1);
        final MainActivity main = LibraryTest.main(Constant.Trial_Count);
        File one = drawn("ONE");
        Intent picker = pick(main, one, drawn("TWO"));
        assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "识别完毕！".equals(snack(main));
            }
        });
        assertEquals(one.getPath(), DbEmotionSave.getInstance(main).getAllEmotions().get(0).getSystemPath());
        assertEquals(Constant.Trial_Count + 1, DbEmotionSave.getInstance(main).getAllEmotions().size());

        // With the allowance used up, upload starts no picker and shows a dialog whose login
        // confirm starts LoginActivity.
        main.findViewById(R.id.search_iv_upload).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录", ((TextView) dialog.findViewById(R.id.standard_tv_confirm)).getText().toString());
        dialog.findViewById(R.id.standard_tv_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberWithNoUploadsLeftGetsTheBuyDialog() throws Exception {
        // A member with picAllCount 2 who already has two uploads gets no picker; instead the
        // dialog's buy confirm starts BuyActivity.
        AccountTest.member("13800000000", 2);
        store("p01.png", "a@dep@png", 0);
        store("p03.png", "b@dep@png", 0);
        MainActivity main = LibraryTest.main(2);
        main.findViewById(R.id.search_iv_upload).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("购买", ((TextView) dialog.findViewById(R.id.standard_tv_confirm)).getText().toString());
        dialog.findViewById(R.id.standard_tv_confirm).performClick();
        assertEquals(BuyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
