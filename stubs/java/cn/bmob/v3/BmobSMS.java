/*
 * Requests and checks run on the main-thread queue, with nothing sent over the network or to a
 * phone, and a request with an empty phone fails at once.
 */
package cn.bmob.v3;

import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.Random;

/**
 * Stand-in for Bmob's SMS codes: the code is logged (tag BmobSMS) as the text message the phone
 * would get, and stays valid until the next code for that phone.
 */
public class BmobSMS {
    private static int smsId = 0;

    public static void requestSMSCode(final String phone, final String template, final QueryListener<Integer> listener) {
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(phone)) {
                    listener.done(null, new BmobException(301, "mobilePhoneNumber is empty"));
                    return;
                }
                String code = String.format("%06d", new Random().nextInt(1000000));
                Bmob.smsCodes.put(phone, code);
                Log.i("BmobSMS", "to " + phone + ": [" + template + "] your code is " + code);
                listener.done(++smsId, null);
            }
        });
    }

    public static void verifySmsCode(final String phone, final String code, final UpdateListener listener) {
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                if (code != null && code.equals(Bmob.smsCodes.get(phone))) {
                    listener.done(null);
                } else {
                    listener.done(new BmobException(207, "wrong sms code"));
                }
            }
        });
    }
}
