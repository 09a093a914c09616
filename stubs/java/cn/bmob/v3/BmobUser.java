/*
 * Users are rows of the in-process _User table, and the signed-in user and session are static
 * fields of Bmob, so Bmob.initialize clears both.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import org.json.JSONObject;

/** Stand-in for Bmob's BmobUser: sign-up, sign-in and the signed-in user of the in-process cloud. */
public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /** The signed-in user, without its password, or null. */
    public static <T> T getCurrentUser(Class<T> type) {
        // The user is rebuilt from the row held in memory since sign-in; the real SDK restores the
        // signed-in user from local storage across app restarts, which this stub does not.
        if (Bmob.currentUser == null) return null;
        JSONObject row = Bmob.currentUser;
        T user = Bmob.fromRow(row, type);
        ((BmobUser) user).password = null;
        return user;
    }

    public static void logOut() {
        Bmob.currentUser = null;
        Bmob.session = null;
    }

    /** Refuses a taken user name (202); otherwise stores the user and signs it in. */
    public <T> void signUp(final SaveListener<T> listener) {
        final JSONObject row = Bmob.toRow(this);
        Bmob.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (username == null || password == null) {
                    listener.done(null, new BmobException(304, "username or password is empty"));
                } else if (Bmob.find("_User", "username", username) != null) {
                    listener.done(null, new BmobException(202, "username '" + username + "' already taken"));
                } else {
                    setObjectId(Bmob.newObjectId());
                    try {
                        row.put("objectId", getObjectId());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    Bmob.rows("_User").add(row);
                    Bmob.currentUser = row;
                    Bmob.session = getObjectId();
                    listener.done((T) BmobUser.this, null);
                }
            }
        });
    }

    /** Signs in when the name and password match a stored user (else 101). */
    public <T> void login(final SaveListener<T> listener) {
        Bmob.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                JSONObject row = Bmob.find("_User", "username", username);
                // Only the user name and password are checked here; the stored password is
                // compared as plain text.
                if (row == null || password == null || !password.equals(row.optString("password"))) {
                    listener.done(null, new BmobException(101, "username or password incorrect."));
                } else {
                    Bmob.currentUser = row;
                    setObjectId(row.optString("objectId"));
                    Bmob.session = getObjectId();
                    listener.done((T) getCurrentUser(BmobUser.this.getClass()), null);
                }
            }
        });
    }
}
