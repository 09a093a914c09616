/*
 * Registers the device with the pay server on the background thread that TrPay.initPaySdk starts.
 * It builds a form body from the app key, SDK version, OS name, device, network and app details,
 * and POSTs it to /app/softuser/addSoftUser. It reads TrPay's appKey, osName and activityRef, so
 * appKey has to be stored before start(), as initPaySdk does.
 */
package com.base.bj.paysdk.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

final class SoftUserThread extends Thread {
    public SoftUserThread(TrPay trPay) {
        this.trPay = trPay;
    }

    final TrPay trPay;

    @Override
    public final void run() {
        try {
            URL url = new URL(TrPay.payHost + "/app/softuser/addSoftUser");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.connect();
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
            String param = ParamUtils.getBaseParams();
            // devicename is always sent empty. The values below are appended without
            // ParamUtils.encode, unlike the order requests in TrPay.
            param += "&devicename=";
            param += "&appkey=" + trPay.appKey;
            // Each DeviceUtils call receives activityRef.get(), which returns null once the
            // activity has been collected.
            param += "&deviceid=" + DeviceUtils.getDeviceId(trPay.activityRef.get());
            param += "&sdkversion=" + TrPay.sdkVersion;
            param += "&os=" + trPay.osName;
            param += "&phonemodel=" + Build.MODEL;
            param += "&brand=" + Build.BRAND;
            param += "&ipaddress=" + DeviceUtils.getIpAddress();
            param += "&appversion=" + DeviceUtils.getAppVersion(trPay.activityRef.get());
            param += "&package=" + DeviceUtils.getPackageName(trPay.activityRef.get());

            out.write(param);
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = "";
            String resultLine = "";
            // The reply is read to its end before the streams and connection are closed.
            while ((line = reader.readLine()) != null) {
                resultLine += line;
            }
            out.close();
            reader.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
