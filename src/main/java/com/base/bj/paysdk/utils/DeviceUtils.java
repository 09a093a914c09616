/*
 * Reads the package name, ANDROID_ID, a local IPv4 address and the version name. Each getter reads
 * its value fresh from the activity or the system, with nothing cached. The address and version
 * lookups return "" on failure rather than throwing.
 */
package com.base.bj.paysdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** What the pay server is told about this device and app. */
class DeviceUtils {
    static String getPackageName(Activity activity) {
        return activity.getPackageName();
    }

    static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The first IPv4 address that is not the loopback one, or "". */
    static String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte raw address means IPv4, so IPv6 addresses are skipped even on the
                    // same interface.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces falls through to the empty answer below.
            e.printStackTrace();
        }
        return "";
    }

    static String getAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
