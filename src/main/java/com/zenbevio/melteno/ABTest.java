/*
 * Keeps an A/B group code and build number in UserPrefs, reads remote config values, and tells
 * listeners when a group is acknowledged. parseABCode and parseBuildCode take these values from
 * version strings that carry an "abtest_a" or "abtest_b" marker. setABCode and updateCode store
 * them under sLock: the first writes only when no code is stored yet, and the second overwrites
 * any value that differs. Remote lookups put the app id and an underscore in front of the key.
 * ackGroup reports the current group to listeners and then sets the flag that hasAckGroup reads.
 */
package com.zenbevio.melteno;

import android.text.TextUtils;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.UiUtil;

public class ABTest {
    /**
     * Used both as the UserPrefs key for the acknowledged flag and as the event name passed to
     * onAckGroupEvent.
     */
    public static final String ACK_GROUP = "ack_group";
    /**
     * Remote key read by getRemoteCode.
     */
    public static final String kRemoteABCode = "ab_code";

    private static final String abtest_a = "abtest_a";
    private static final String abtest_b = "abtest_b";

    /**
     * UserPrefs keys for the stored group code and build number; code here reads and writes them
     * only while holding sLock.
     */
    private static final String prefsABCode = "ABTest_ab_code";
    private static final String prefsABVersionCode = "ABTest_ab_build";

    /**
     * Listeners registered through addListener, notified by ackGroup.
     */
    private static final Event<ABTestCallback> event = new Event<>();
    /**
     * Public lock that guards the stored code and build keys.
     */
    public static final Object sLock = new Object();

    public static void onAppOpen() {

    }

    /**
     * The first non-empty item, compared in lower case, that holds a marker decides the result: 1
     * for abtest_a, 2 for abtest_b, and 0 if no item has one. An item holding both markers returns
     * 1 because abtest_a is checked first. Example: {"", "v1_ABTEST_B3"} gives 2.
     */
    public static int parseABCode(String[] versions) {
        for (String item : versions) {
            if (!TextUtils.isEmpty(item)) {
                item = item.toLowerCase();

                if (item.contains(abtest_a))
                    return 1;

                if (item.contains(abtest_b))
                    return 2;
            }
        }

        return 0;
    }

    /**
     * Returns the decimal digits that directly follow the marker in the first item that has one.
     * Example: "rel_abtest_a12x" finds the marker, moves past its 8 characters and reads "12",
     * giving 12.
     */
    public static int parseBuildCode(String[] versions) {

        for (String item : versions) {
            if (!TextUtils.isEmpty(item)) {
                item = item.toLowerCase();

                int i = item.indexOf(abtest_a);
                if (i >= 0) {
                    i += abtest_a.length();
                }

                // abtest_b is searched only when abtest_a is absent from the item.
                if (i < 0) {
                    i = item.indexOf(abtest_b);
                    if (i >= 0) {
                        i += abtest_b.length();
                    }
                }

                // The first item with a marker ends the search, even when no digit follows the
                // marker (result 0). A long run of digits overflows int without any check.
                if (i >= 0) {

                    int build = 0;
                    for (; i < item.length(); i++) {
                        char c = item.charAt(i);
                        if (!Character.isDigit(c)) {
                            break;
                        }

                        build = build * 10 + Character.digit(c, 10);
                    }

                    return build;
                }
            }
        }

        return 0;
    }

    /**
     * True until setABCode or updateCode has stored a code.
     */
    public static boolean isUndefined() {
        synchronized (sLock) {
            return !UserPrefs.contains(prefsABCode);
        }
    }

    /**
     * Returns 0 when nothing is stored, which is also what parseABCode returns when there is no
     * marker. Use isUndefined to tell the two apart.
     */
    public static int getCode() {
        synchronized (sLock) {
            return UserPrefs.getIntegerForKey(prefsABCode, 0);
        }
    }

    public static int getVersionCode() {
        synchronized (sLock) {
            return UserPrefs.getIntegerForKey(prefsABVersionCode, 0);
        }
    }

    /**
     * The long from RemoteConfig is narrowed to int by the cast.
     */
    public static int getRemoteCode() {
        return (int) RemoteConfig.getLong(ABTest.kRemoteABCode);
    }

    /**
     * Each key is written only when it is missing or differs. The debug toast appears even when
     * nothing changed.
     */
    public static void updateCode(int code, int version) {
        synchronized (sLock) {
            if (!UserPrefs.contains(prefsABCode) || UserPrefs.getIntegerForKey(prefsABCode, 0) != code)
                UserPrefs.setIntegerForKey(prefsABCode, code);

            if (!UserPrefs.contains(prefsABVersionCode) || UserPrefs.getIntegerForKey(prefsABVersionCode, 0) != version)
                UserPrefs.setIntegerForKey(prefsABVersionCode, version);
            if (AppContext.getInstance().isDebug())
                AppContext.run(() -> UiUtil.toast("更新 ab_code=" + code + ";ab_build=" + version));
        }
    }

    /**
     * The first write wins: both keys are set together, and only while no code is stored, so later
     * calls do nothing.
     */
    public static void setABCode(int abCode, int buildCode) {
        synchronized (sLock) {
            if (!UserPrefs.contains(prefsABCode)) {
                UserPrefs.setIntegerForKey(prefsABCode, abCode);
                UserPrefs.setIntegerForKey(prefsABVersionCode, buildCode);
                if (AppContext.getInstance().isDebug())
                    AppContext.run(() -> UiUtil.toast("初始化 ab_code=" + abCode + ";ab_build=" + buildCode));
            }
        }
    }

    /**
     * Example: app id "x" and key "flag" are looked up as "x_flag". getDouble and getString build
     * the key the same way.
     */
    public static boolean getBoolean(String key) {
        String targetKey = RemoteConfig.getAppId() + "_" + key;
        boolean retValue = RemoteConfig.getBoolean(targetKey);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseABTest", "getBoolean " + retValue + " for key " + targetKey);
        }
        return retValue;
    }

    public static double getDouble(String key) {
        String targetKey = RemoteConfig.getAppId() + "_" + key;
        double retValue = RemoteConfig.getDouble(targetKey);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseABTest", "getDouble " + retValue + " for key " + targetKey);
        }
        return retValue;
    }

    public static String getString(String key) {
        String targetKey = RemoteConfig.getAppId() + "_" + key;
        String retValue = RemoteConfig.getString(targetKey);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseABTest", "getString " + retValue + " for key " + targetKey);
        }
        return retValue;
    }


    public static String getGroup() {
        String key = RemoteConfig.getAppId() + "_group";
        String group = RemoteConfig.getString(key);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("FirebaseABTest", "group: " + group);
        }
        return group;
    }

    /**
     * Runs the work through AppContext.run. Listeners are notified before the flag is stored, so
     * hasAckGroup called inside a callback still returns false the first time.
     */
    public static void ackGroup() {
        AppContext.run(() -> {
            String group = getGroup();

            event.notifyListeners(listener -> {
                listener.onAckGroupEvent(ACK_GROUP, group);
            });

            UserPrefs.setBoolForKey(ACK_GROUP, true);

            if (AppContext.getInstance().isEnableLog()) {
                Log.w("FirebaseABTest", "ackGroup : " + group);
            }
        });
    }

    /**
     * False until ackGroup has run.
     */
    public static boolean hasAckGroup() {
        return UserPrefs.getBoolForKey(ACK_GROUP, false);
    }

    public static void addListener(ABTestCallback listener) {
        event.addListener(listener);
    }

    public static void removeListener(ABTestCallback listener) {
        event.removeListener(listener);
    }
}
