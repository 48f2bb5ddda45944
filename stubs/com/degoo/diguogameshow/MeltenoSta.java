// Stand-in for the game-show library's statistics service and its IP server. queryIP answers from
// the device: its first non-loopback IPv4 address and its locale's country. Reports are logged
// under the tag "DGSta".
package com.degoo.diguogameshow;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeltenoSta {
    public static final String PLATFORM_AMAZON = "amazon";
    public static final String PLATFORM_GETAPPS = "getapps";
    private static final String TAG = "DGSta";
    private static final List<MeltenoStaListener> sListeners = new CopyOnWriteArrayList<>();
    private static String sCountry = "";

    public static void addListener(MeltenoStaListener listener) {
        sListeners.add(listener);
    }

    /** Listeners get onIP, then onNetworkInfo with the same answer as JSON, on a later main-looper turn. */
    public static void queryIP() {
        String ip = localAddress();
        String country = Locale.getDefault().getCountry();
        new Handler(Looper.getMainLooper()).post(() -> {
            sCountry = country;
            String info;
            try {
                info = new JSONObject().put("ip", ip).put("country", country).toString();
            } catch (JSONException e) {
                info = "{}";
            }
            for (MeltenoStaListener l : sListeners) {
                l.onIP(ip, country, !country.isEmpty());
                l.onNetworkInfo(info);
            }
        });
    }

    private static String localAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The server's TA switch for the country of the last IP answer. */
    public static boolean isTAOn() {
        return AppConfig.isTAOn(null, sCountry);
    }

    public static void uploadRemotePushToken(String token) {
        Log.i(TAG, "push token " + token);
    }

    public static void onAdShow(String placementId) {
        Log.i(TAG, "ad show " + placementId);
    }

    public static void onAdClick(String placementId) {
        Log.i(TAG, "ad click " + placementId);
    }
}
