/*
 * Sends one-off ad events when the running total revenue reaches set multiples of a standard ARPU
 * value. setStdRevenues takes the standard value from a country's "arpu" block, checkEvent
 * compares the total against each multiple and marks a sent one as -1, and updateMultiplesList
 * saves the marked list. init must run first so saved marks and the saved standard value are
 * loaded from UserPrefs.
 */
package com.zenbevio.melteno.sta;

import android.text.TextUtils;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.engage.growth.core.GrowthEvent;
import com.zenbevio.melteno.UnityAdjust;

import java.util.Locale;

import org.json.JSONObject;

/**
 * ARPU倍数广告收入埋点
 */
public class BuyMultiples {

    public static final String kMultiples_list = "multiples_list";
    public static final String kStaRevenue = "multiples_stdRevenue";
    /**
     * Ascending multiples of the standard revenue; init overwrites them by position from the saved
     * list and checkEvent sets an entry to -1 once its event is sent.
     */
    private static final double[] multiplesArr = new double[]{2, 2.2, 2.4, 2.6, 2.8, 3, 3.3, 3.6, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Set when checkEvent marks a multiple, so updateMultiplesList rewrites the list only after a
     * change.
     */
    private static boolean hasUpdate = false;
    /**
     * Zero or less makes checkEvent return at once.
     */
    private static double stdRevenues = 0;

    private static BuyMultiples instance = null;

    public static BuyMultiples getInstance() {
        if (instance == null) {
            instance = new BuyMultiples();
        }
        return instance;
    }

    public void init(){
        String multiplesList = UserPrefs.getStringForKey(kMultiples_list, "");
        stdRevenues = UserPrefs.getDoubleForKey(kStaRevenue, 0.0);

        // With nothing saved the defaults are stored with a trailing comma, which split drops on
        // the next load.
        if (TextUtils.isEmpty(multiplesList)){
            StringBuilder bu = new StringBuilder();
            for (double multiples : multiplesArr) {
                bu.append(multiples).append(",");
            }
            UserPrefs.setStringForKey(kMultiples_list, bu.toString());
        }
        else {
            // A shorter saved list leaves the remaining defaults in place; extra saved entries are
            // ignored.
            String[] split = multiplesList.split(",");
            for (int i = 0; i < split.length; i++) {
                if (i < multiplesArr.length){
                    multiplesArr[i] = Double.parseDouble(split[i]);
                }
            }
        }
    }

    public void updateMultiplesList(){
        if (!hasUpdate) return;

        hasUpdate = false;
        StringBuilder bu = new StringBuilder();
        for (double multiples : multiplesArr) {
            bu.append(multiples).append(",");
        }
        UserPrefs.setStringForKey(kMultiples_list, bu.toString());
    }

    public void setStdRevenues(JSONObject assetsData){
        JSONObject arpu = assetsData!=null?assetsData.optJSONObject("arpu"):null;
        if (arpu != null){
            // A missing or zero value keeps the previous standard revenue, which is still written
            // back.
            stdRevenues = arpu.optDouble("value", 0) == 0? stdRevenues:arpu.optDouble("value", 0);
            UserPrefs.setDoubleForKey(kStaRevenue, stdRevenues);
        }
    }

    public void checkEvent(double totalRevenue){
        if (!StaDefine.isEventAOn()) return;
        if (stdRevenues <= 0) return;

        for (int i=0;i<multiplesArr.length;++i) {
            double multiples = multiplesArr[i];
            if (multiples > 0) {
                // Example: with a standard revenue of 0.5 the 2.2 multiple fires once the total
                // reaches 1.1, and every multiple reached fires in the same call.
                if (totalRevenue >= stdRevenues*multiples && sendEvent(createEventName(multiples))) {
                    multiplesArr[i] = -1;
                    hasUpdate = true;
                }
            }
        }
    }

    private boolean sendEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            UnityAdjust.trackEventByName(eventName);
            GrowthEvent.INSTANCE.logEvent(eventName, null);
            if (AppContext.getInstance().isEnableLog()) Log.w("BuyMultiples", "sendEvent: " + eventName);
            return true;
        }
        return false;
    }

    private String createEventName(double multiples) {
        StringBuilder bu = new StringBuilder();
        // Digits past the first decimal are truncated: 2.2 gives tenths 22, whole 2, tenth 2 and
        // "aj2a2", while 3 gives 30 and "aj3".
        int tenths = (int)(multiples*10);
        int whole = tenths/10;
        int tenth = tenths%10;
        if (tenth == 0) {
            bu = new StringBuilder(String.format(Locale.US,"aj%d",whole));
        }
        else {
            bu = new StringBuilder(String.format(Locale.US,"aj%da%d",whole,tenth));
        }
        return bu.toString();
    }




}
