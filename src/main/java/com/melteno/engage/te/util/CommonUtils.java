/*
 * Debug-only logging, toast and dialog helpers, plus small JSON, string and UTC-time utilities.
 * Each UI or log helper first checks the AppContext debug flag and turns any exception into an
 * error log, so callers never see a failure. The time helpers return Unix seconds for the start of
 * the current UTC day or week. The two comparison helpers measure the absolute gap between two
 * second-based timestamps against a whole-day window.
 */
package com.melteno.engage.te.util;

import android.app.AlertDialog;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.util.UiUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class CommonUtils {
    private static final String TAG = "TEABTest";

    /**
     * Writes only when the debug flag is set. A failure while reading that flag is logged as an
     * error instead of thrown.
     */
    public static void debugLog (String log){
        try {
            if (AppContext.getInstance().isDebug()) {
                Log.d(TAG, log);
            }
        }
        catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    public static void showToast(String log){
        try {
            if (AppContext.getInstance().isDebug()) {
                UiUtil.toast(log);
            }
        }
        catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * With no current activity it falls back to a toast of the message alone, so the title and
     * button text are dropped.
     */
    public static void showCommonDialog(String title, String message, String buttonText){
        try {
            if (AppContext.getInstance().isDebug()) {
                if(AppContext.getInstance().getActivity() != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getInstance().getActivity());
                    // A null or empty title leaves the builder without a title.
                    if(!isNullOrEmpty(title)){
                        builder.setTitle(title);
                    }
                    builder.setMessage(message);
                    // Without button text the dialog gets no positive button.
                    if(!isNullOrEmpty(buttonText)){
                        builder.setPositiveButton(buttonText, (d, i) -> d.dismiss());
                    }
                    builder.create().show();
                }else{
                    UiUtil.toast(message);
                    Log.e(TAG, "getActivity is null");
                }
            }
        }
        catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    public static String getJsonString(JSONObject jsonObject, String jsonKey) {
        // An absent key yields an empty string. A null jsonObject throws NullPointerException
        // here.
        return jsonObject.optString(jsonKey, "");
    }

    public static boolean isNullOrEmpty(String value){
        return value == null || value.isEmpty();
    }

    /**
     * A current time of 90,061 seconds since the epoch (one day plus 1h 1m 1s) returns 86,400.
     */
    public static long getUtcTimestampAtDay() {
        Calendar calendar = Calendar.getInstance();
        // The zone is switched before the fields are zeroed, so midnight means UTC midnight, not
        // local midnight.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startOfTodayMillis = calendar.getTimeInMillis();
        return startOfTodayMillis / 1000;
    }

    public static long getUtcTimestampAtWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With Monday as the first day, setting DAY_OF_WEEK to Monday moves to the Monday of the
        // week that contains now. On a Sunday that is six days back, never forward.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startOfMondayMillis = calendar.getTimeInMillis();
        return startOfMondayMillis / 1000;
    }

    /**
     * Arguments are seconds, and their order does not matter because of abs. The bound is
     * inclusive: 0 and 86,400 with days = 1 gives true.
     */
    public static boolean isWithinDays(long timestamp1, long timestamp2, long days) {
        long secondsInDay = 24 * 60 * 60L;
        // 计算两个时间戳的差
        long diff = Math.abs(timestamp1 - timestamp2);
        // 判断差是否小于等于指定天数
        return diff <= days * secondsInDay;
    }

    /**
     * This is the exact complement of isWithinDays for the same arguments. A gap of 86,401 with
     * days = 1 gives true, while 86,400 gives false.
     */
    public static boolean isOlderThanDays(long timestamp1, long timestamp2, long days) {
        long secondsInDay = 24 * 60 * 60L;
        // 计算两个时间戳的差
        long diff = Math.abs(timestamp1 - timestamp2);
        // 判断差是否大于指定天数
        return diff > days * secondsInDay;
    }
}
