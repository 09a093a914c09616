/*
 * Drives the account screens through Robolectric: registration with an SMS code, login and logout
 * from the head picture, the 我的 tab's upload count and buy row, and the update check against the
 * cloud System rows. Each test builds activities, fills fields with type, presses views with
 * click, and then reads the resulting snackbar, toast, dialog or next started intent. member signs
 * a user up and leaves that user current, and ImportTest calls it too. Tests that need a guest
 * call BmobUser.logOut after member.
 */
package fenratra.emoticon.com.emoticon;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.activity.BuyActivity;
import fenratra.emoticon.com.emoticon.activity.LoginActivity;
import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.activity.RegisterActivity;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, the 我的 tab and the update check. */
public class AccountTest extends TestSupport {

    /**
     * Only sets the text and does not idle, so the click that follows is what lets the typed value
     * take effect.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click, and every caller relies on that before reading a snackbar or a
     * started intent.
     */
    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Signs a member up through the cloud stand-in, as RegisterActivity does. */
    static User member(String phone, int uploads) {
        // The password is "pw" plus the phone, which the login test types back to sign in. uploads
        // becomes picAllCount; for example, 50 shows as 49 on the 我的 tab when one upload is
        // stored.
        User user = new User();
        user.setUsername(phone);
        user.setPassword("pw" + phone);
        user.setMobilePhoneNumber(phone);
        user.setPicAllCount(uploads);
        // The empty listener ignores the result; the idle below lets sign-up complete before the
        // current user is read.
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User o, BmobException e) {
            }
        });
        idle();
        // Returns the current BmobUser rather than the local object, so a caller can later change
        // and update it, as the buy-row test does.
        return BmobUser.getCurrentUser(User.class);
    }

    /**
     * Each call builds a fresh MainActivity, so settings changed since the last call are read
     * again when the tab is created.
     */
    static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tv_mine);
        return main;
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        // Each press of register is checked against one message in order: empty phone, empty code,
        // wrong code, empty password, mismatched passwords, then success.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.register_btn_register);
        assertEquals("手机号不能为空", snack(register));
        type(register, R.id.register_edt_phone, "13900000001");
        click(register, R.id.register_btn_register);
        assertEquals("验证码不能为空", snack(register));
        click(register, R.id.register_tv_get);
        assertEquals("验证码发送成功", snack(register));
        // The sent code is read from the last log entry under the BmobSMS tag, taking its final
        // six characters.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("BmobSMS");
        String message = sms.get(sms.size() - 1).msg;
        String code = message.substring(message.length() - 6);

        // The wrong code is any six digits that differ from the sent one, so the failure path is
        // reached whatever code was sent.
        type(register, R.id.register_edt_code, "000000".equals(code) ? "111111" : "000000");
        click(register, R.id.register_btn_register);
        assertEquals("注册失败", snack(register));
        type(register, R.id.register_edt_code, code);
        click(register, R.id.register_btn_register);
        assertEquals("密码不能为空", snack(register));
        type(register, R.id.register_edt_password, "abc123");
        type(register, R.id.register_edt_password2, "abc124");
        click(register, R.id.register_btn_register);
        assertEquals("两次密码不一致", snack(register));
        type(register, R.id.register_edt_password2, "abc123");
        click(register, R.id.register_btn_register);
        assertEquals("注册成功", snack(register));
        // On success MainActivity is started with NEW_TASK and CLEAR_TASK, the phone and password
        // are kept in UserShareSet, and the new member starts with 50 uploads.
        Intent main = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertEquals("13900000001", UserShareSet.instance(register).getUserName());
        assertEquals("abc123", UserShareSet.instance(register).getPassword());
        assertEquals(50, (int) BmobUser.getCurrentUser(User.class).getPicAllCount());

        // A second registration with the same phone is refused as soon as a code is requested.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.register_edt_phone, "13900000001");
        click(again, R.id.register_tv_get);
        assertEquals("此手机号已经注册！", snack(again));
    }

    @Test
    public void loginStoresTheAccountAndTheHeadPictureLogsOut() throws Exception {
        // The member is signed up and then logged out, so the 我的 tab starts as a guest and the
        // head picture leads to LoginActivity.
        member("13900000002", 50);
        BmobUser.logOut();
        MainActivity main = mineTab();
        click(main, R.id.set_iv_head);
        LoginActivity login = started(main, LoginActivity.class);
        click(login, R.id.login_btn_login);
        assertEquals("手机号不能为空", snack(login));
        type(login, R.id.login_edt_phone, "13900000002");
        click(login, R.id.login_btn_login);
        assertEquals("密码不能为空", snack(login));
        type(login, R.id.login_edt_password, "wrong");
        click(login, R.id.login_btn_login);
        assertEquals("登录失败，手机号或密码错误", snack(login));
        type(login, R.id.login_edt_password, "pw13900000002");
        click(login, R.id.login_btn_login);
        assertEquals("13900000002", UserShareSet.instance(login).getUserName());
        assertEquals("pw13900000002", UserShareSet.instance(login).getPassword());
        // The credentials are saved before MainActivity starts; the register link on the same
        // login screen is checked afterwards.
        MainActivity signedIn = started(login, MainActivity.class);
        click(login, R.id.login_tv_register);
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // For a signed-in user the login row shows the log-out text. The head picture then opens a
        // confirm dialog whose confirm clears the current user, starts LoginActivity and finishes
        // the main screen.
        click(signedIn, R.id.main_tv_mine);
        assertEquals("退出登录", text(signedIn, R.id.mine_tv_login));
        click(signedIn, R.id.set_iv_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.standard_tv_confirm).performClick();
        assertNull(BmobUser.getCurrentUser(User.class));
        assertEquals(LoginActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedIn.isFinishing());
    }

    @Test
    public void theMainScreenAfterLoginListsTheLibraryOnce() throws Exception {
        store("p01.png", "a@dep@png", 0);
        store("p02.gif", "b@dep@gif", 1);
        DbEmotionSave.isDbUpdate = true; // as a download into the library leaves it
        // Two emoticons are stored and the database flag is set before login, so the MainActivity
        // started by login has to load the library itself.
        member("13900000004", 50);
        BmobUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edt_phone, "13900000004");
        type(login, R.id.login_edt_password, "pw13900000004");
        click(login, R.id.login_btn_login);
        MainActivity signedIn = started(login, MainActivity.class);
        // The sleep and idle let the loading started after login finish; a count of 2 for two
        // stored items shows each was listed once.
        Thread.sleep(300);
        idleFor(100);
        assertEquals(2, LibraryTest.list(signedIn).getAdapter().getItemCount());
    }

    @Test
    public void mineTabShowsTheUploadsLeftAndTheBuyRowWhenThePayFlagIsSet() throws Exception {
        store("p01.png", "a@dep@png", 0);
        store("p02.gif", "b@dep@gif", 1);
        MainActivity guest = mineTab();
        // The guest's remaining count is the trial allowance minus the one item stored with last
        // argument 0. The buy row stays GONE until the pay flag is set.
        assertEquals(String.valueOf(Constant.Trial_Count - 1), text(guest, R.id.mine_tv_count));
        assertEquals(View.GONE, guest.findViewById(R.id.set_rl_count).getVisibility());

        // The pay flag is read when the tab is built, so a new MainActivity is made after setting
        // it.
        UserShareSet.instance(guest).setIsShowPay(1);
        guest = mineTab();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.set_rl_count).getVisibility());
        click(guest, R.id.set_rl_count);
        // Without a login the buy row opens a dialog, and its confirm starts LoginActivity.
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("您尚未登录，请登陆后查看", ((TextView) login.findViewById(R.id.standard_tv_msg)).getText().toString());
        login.findViewById(R.id.standard_tv_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        User user = member("13900000003", 50);
        MainActivity member = mineTab();
        // 50 uploads minus the one stored upload gives 49, and for a member the buy row opens
        // BuyActivity directly.
        assertEquals("49", text(member, R.id.mine_tv_count));
        click(member, R.id.set_rl_count);
        assertEquals(BuyActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());

        // Updating picAllCount in the cloud does not by itself change the tab. The
        // UpdateUserNotify broadcast makes it read the user again, giving 550 - 1 = 549.
        user.setPicAllCount(550);
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        idle();
        member.sendBroadcast(new Intent("UpdateUserNotify"));
        idle();
        assertEquals("549", text(member, R.id.mine_tv_count));
    }

    @Test
    public void updateCheckComparesTheCloudVersionWithTheApps() throws Exception {
        MainActivity main = mineTab();
        // With the cloud System rows as they are, the first check shows a download toast and
        // starts an ACTION_VIEW intent for the package link.
        click(main, R.id.set_rl_update);
        assertEquals("请下载更新", ShadowToast.getTextOfLatestToast());
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.com/emoticon.apk", download.getDataString());

        // Setting version 1 on the second System row makes the check report the app as current.
        // Removing that row makes the query fail.
        JSONObject row = Bmob.rows("System").get(1);
        row.put("version", 1);
        click(main, R.id.set_rl_update);
        assertEquals("已经是最新版本", snack(main));
        Bmob.rows("System").remove(row);
        click(main, R.id.set_rl_update);
        assertEquals("查询失败", snack(main));
    }
}
