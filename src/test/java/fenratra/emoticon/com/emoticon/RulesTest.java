/*
 * Checks the helper rules that the app's jobs rest on: removing the "@dep@" type tail from
 * descriptions, taking a picture's type and name from its path, the remaining upload quota with
 * and without a member, and how byte counts become size texts.
 */
package fenratra.emoticon.com.emoticon;

import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.utils.FileSizeUtil;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;
import fenratra.emoticon.com.emoticon.utils.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The rules the jobs rest on: description tails, picture types, the upload quota, size texts. */
public class RulesTest extends TestSupport {

    @Test
    public void descriptionTailsAndPictureTypes() {
        // The tail from "@dep@" onwards is removed; text without it is unchanged, and a
        // description that is only a tail becomes empty.
        assertEquals("开心", ImageUtils.removeImgType("开心@dep@gif"));
        assertEquals("没有尾巴", ImageUtils.removeImgType("没有尾巴"));
        assertEquals("", ImageUtils.removeImgType("@dep@png"));
        // The type is the lower-cased text after the file name's last dot; a dot in a directory
        // name does not count, and a null path gives an empty type.
        assertEquals("gif", ImageUtils.getImgType("/sdcard/Emotion/a.b.GIF"));
        assertEquals("", ImageUtils.getImgType("/sdcard/Emotion.d/noext"));
        assertEquals("", ImageUtils.getImgType(null));
        assertEquals("p01.png", ImageUtils.getImgName("/sdcard/Emotion/p01.png"));
    }

    @Test
    public void quotaCountsOnlyImportedPictures() throws Exception {
        store("p01.png", "a@dep@png", 0);
        store("p02.gif", "b@dep@gif", 1);
        // Of the two stored pictures only one is counted: without a member the quota is
        // Trial_Count - 1, and a member with 50 has 49 left.
        assertEquals(Constant.Trial_Count - 1, UserUtils.lastCount(RuntimeEnvironment.getApplication(), null));
        User member = new User();
        member.setPicAllCount(50);
        assertEquals(49, UserUtils.lastCount(RuntimeEnvironment.getApplication(), member));
    }

    @Test
    public void sizeTexts() {
        assertEquals("512B", FileSizeUtil.FormetFileSize(512));
        // Each step divides by 1024 and keeps two decimals: 1536 / 1024 = 1.5 gives "1.50K", while
        // a count under 1024 stays in bytes with no decimals.
        assertEquals("1.50K", FileSizeUtil.FormetFileSize(1536));
        assertEquals("3.00M", FileSizeUtil.FormetFileSize(3 * 1024 * 1024));
        assertEquals("2.00G", FileSizeUtil.FormetFileSize(2L * 1024 * 1024 * 1024));
    }
}
