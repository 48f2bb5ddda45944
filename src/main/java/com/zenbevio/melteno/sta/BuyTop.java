/*
 * Loads a per-app revenue threshold config, keyed by upper-case country code, from UserPrefs or
 * over the network, and sends an event the first time the running revenue reaches each threshold.
 * getInstance builds the threshold grids; init loads the cache or starts a request; onJsonResponse
 * caches the reply and calls deserialize, which picks the country block, passes it to BuyMultiples
 * and fills the grids. checkEvent marks each sent threshold -1 and updateTopList writes the marks
 * into the cached JSON, so it should run before the block is applied again.
 */
package com.zenbevio.melteno.sta;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.melteno.common.util.DeviceUtil;
import com.melteno.engage.growth.core.GrowthEvent;
import com.melteno.googlead.common.fundation.json.DGAdJson;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收入top量级埋点
 */
public class BuyTop implements DGAdJson.Listener {

    public static final String kRevenues_topList = "revenues_top_list";
    /**
     * The %s receives the app's package name.
     */
    private static final String url = "https://revenue-config.example/toprevenue/%s/top_v2.json";
    // The dev server is this machine unless the "melteno.dev.host" setting names another host[:port].
    private static final String test_url = "http://%s/toprevenue/%s/dev_v2.json";
    //toprevenue/*/top*.json


    private static DGAdJson revenueTopConfig;
    /**
     * Whole config with one block per country code; null until a cache or a response has been
     * parsed.
     */
    private static JSONObject jsonData;

    /**
     * Column j of the day grid is read from block "day"+(j+1) and written back to "day"+staTop[j];
     * these match while this array holds 1 and 2.
     */
    public static final int[] staTop = new int[]{1, 2};
    public static final int[] staWeekTop = new int[]{1};
    /**
     * One grid row per entry; row i uses key "top"+topList[i], so row 0 uses "top30".
     */
    public static final int[] topList = new int[]{30, 25, 22, 20, 18, 16, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5};

    //对应staTop,staWeekTop,topList
    private static final ArrayList<ArrayList<Double>> dayXTopValue = new ArrayList<>();
    /**
     * Like dayXTopValue, one row per topList entry, with one column per staWeekTop entry here and
     * per staTop entry there; -1 means missing or already sent.
     */
    private static final ArrayList<ArrayList<Double>> weekXTopValue = new ArrayList<>();
    /**
     * Country whose block updateTopList rewrites; "" when unknown.
     */
    private static String countryCode;

    private static BuyTop instance = null;
    private static boolean hasUpdate = false;

    /**
     * The grids are filled with -1 only on the first call, giving 16 rows of 2 day cells and 1
     * week cell, so the other methods rely on getInstance having run.
     */
    public static BuyTop getInstance() {
        if (instance == null) {
            instance = new BuyTop();
            for (int i=0;i<topList.length;++i){
                ArrayList<Double> day = new ArrayList<>();
                ArrayList<Double> week = new ArrayList<>();
                for (int j=0;j<staTop.length;++j) {
                    day.add(-1.0);
                }
                for (int j=0;j<staWeekTop.length;++j) {
                    week.add(-1.0);
                }
                dayXTopValue.add(day);
                weekXTopValue.add(week);
            }
        }
        return instance;
    }

    /* 获取缓存的top数据 */
    public void init() {
        String jsonStr = UserPrefs.getStringForKey(kRevenues_topList, "");
        // An empty cache starts a request; an unparsable cache is only logged and starts none.
        if (TextUtils.isEmpty(jsonStr)) {
            requestS3Config();
        } else {
            try {
                jsonData = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /* 请求top数据 */
    public void requestS3Config() {
        if (AppContext.getContext() != null) {
            // The loader and its URL are built once, so later calls only re-run async; the reply
            // arrives in onJsonResponse.
            if (revenueTopConfig == null) {
                String url = BuyTop.url;
                if (AppContext.getInstance().isDebug()) {
                    url = String.format(Locale.US, test_url, System.getProperty("melteno.dev.host", "127.0.0.1"), AppContext.getContext().getPackageName());
                } else {
                    url = String.format(Locale.US, BuyTop.url, AppContext.getContext().getPackageName());
                }
                revenueTopConfig = new DGAdJson(AppContext.getContext(), url, 0, this);
            }
            revenueTopConfig.async(AppContext.getContext());
        }
    }

    /* top事件前置要求 */
    public void deserialize() {
        // Without both successes nothing happens, and the call has to be made again later.
        if (StaDefine.isCountryCodeSuccess() && StaDefine.isS3RequestSuccess()) {
            String countryCode = UnitySta.getCountryCode();
            if (TextUtils.isEmpty(countryCode))
                countryCode = DeviceUtil.getCountryCode(AppContext.getContext());
            // The code is upper-cased, as the config's country blocks are, both for the read below
            // and for updateTopList, which looks up the cached country block with it.
            setCountryCode(countryCode = countryCode.toUpperCase(Locale.US));

            if (!TextUtils.isEmpty(countryCode)) {
                // A null jsonData or a country with no block leaves the grids unchanged.
                deserialize(jsonData == null ? null : jsonData.optJSONObject(countryCode));
            }
        }
    }

    /* 解析top json数据 */
    public void deserialize(JSONObject assetsData) {
        if (assetsData == null) return;
        //设置倍数事件
        BuyMultiples.getInstance().setStdRevenues(assetsData);
        for (int i=0;i<topList.length;++i){
            for (int j=0;j<staTop.length;++j) {
                JSONObject day = assetsData.optJSONObject("day"+(j+1));
                if (day != null && i < dayXTopValue.size() && j < dayXTopValue.get(i).size()){
                    // Example: i=0, j=1 reads "top30" from "day2" into dayXTopValue[0][1], and a
                    // missing key stores -1. Re-reading overwrites any cell marked since the last
                    // updateTopList.
                    dayXTopValue.get(i).set(j, day.optDouble(String.format(Locale.US, "top%d", topList[i]), -1));
                }
            }

            for (int j=0;j<staWeekTop.length;++j) {
                JSONObject week = assetsData.optJSONObject("week"+(j+1));
                if (week != null && i < weekXTopValue.size() && j < weekXTopValue.get(i).size()){
                    weekXTopValue.get(i).set(j, week.optDouble(String.format(Locale.US,"top%d",topList[i]), -1));
                }
            }

        }
    }


    /* top量级事件回传 */
    public void checkEvent(int top, double totalRevenue) {
        if (!StaDefine.isEventAOn()) return;
        int index = -1;
        // top picks the day column; a value not in staTop leaves index -1, which skips day checks
        // but not week checks.
        for (int i=0;i<staTop.length;++i) {
            if (top == staTop[i]) {
                index = i;
                break;
            }
        }

        for (int i=0;i<topList.length;++i){
            if (i < dayXTopValue.size() && index >=0 && index < dayXTopValue.get(i).size())
                checkDayEvent(totalRevenue, i, index);
            // Week cells are checked at column 0 whatever top is.
            if (i < weekXTopValue.size() && weekXTopValue.get(i).size() > 0)
                checkWeekEvent(totalRevenue, i, 0);
        }
    }

    private void checkDayEvent(double totalRevenue, int i, int index) {
        // The -1 test is what skips missing and sent thresholds, since any total of at least -1
        // passes the first test.
        if (totalRevenue >= dayXTopValue.get(i).get(index) && dayXTopValue.get(i).get(index)!=-1){
            // Example: top 2 at row 0 gives index 1 and the name "asr12asr30".
            String eventName = String.format(Locale.US,"asr1%dasr%d",staTop[index],topList[i]);
            if (AppContext.getInstance().isEnableLog()) {
                Log.w("TopRevenueEvent", "sendEvent: " + eventName + " topValue " + dayXTopValue.get(i).get(index) + " totalRevenue " + totalRevenue);
            }
            UnityAdjust.trackEventByName(eventName);
            GrowthEvent.INSTANCE.logEvent(eventName, null);

            // The -1 mark stops the event firing again, and hasUpdate asks updateTopList to save
            // it.
            dayXTopValue.get(i).set(index, -1.0);
            hasUpdate = true;
        }
    }

    private void checkWeekEvent(double totalRevenue, int i, int index) {
        if (totalRevenue >= weekXTopValue.get(i).get(index) && weekXTopValue.get(i).get(index)!=-1){
            // With staWeekTop {1} and row 0 the name is "awr11awr30".
            String eventName = String.format(Locale.US,"awr1%dawr%d",staWeekTop[index],topList[i]);
            if (AppContext.getInstance().isEnableLog()) {
                Log.w("TopRevenueEvent", "sendEvent: " + eventName + " topValue " + weekXTopValue.get(i).get(index) + " totalRevenue " + totalRevenue);
            }
            UnityAdjust.trackEventByName(eventName);
            GrowthEvent.INSTANCE.logEvent(eventName, null);

            weekXTopValue.get(i).set(index, -1.0);
            hasUpdate = true;
        }
    }

    /* 将触发事件的top替换为-1并存入本地 */
    public void updateTopList() {
        // Current thresholds are written back into the cached JSON and the config in memory, so
        // sent events stay -1 when the country is applied again or after a restart.
        if (!hasUpdate) return;

        // The flag is cleared before the checks below, so a call that finds no cache, country code
        // or country block leaves the marks unsaved until another event sets it.
        hasUpdate = false;
        String jsonStr = UserPrefs.getStringForKey(kRevenues_topList, "");
        if (TextUtils.isEmpty(jsonStr)) return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null && !TextUtils.isEmpty(countryCode)) {
            JSONObject assetsData = jsonObject.optJSONObject(countryCode);
            if (assetsData == null) return;
            for (int i=0;i<topList.length;++i){
                for (int j=0;j<staTop.length;++j) {
                    // Keys come from staTop values, the same "day1"/"day2" keys deserialize reads.
                    JSONObject day = assetsData.optJSONObject(String.format(Locale.US,"day%d",staTop[j]));
                    if (day != null && i < dayXTopValue.size() && j < dayXTopValue.get(i).size()){
                        try {
                            // Every cell of the country is written back, sent ones as -1 and the
                            // rest with their current value.
                            day.put(String.format(Locale.US, "top%d", topList[i]),dayXTopValue.get(i).get(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int j=0;j<staWeekTop.length;++j){
                    JSONObject week = assetsData.optJSONObject(String.format(Locale.US,"week%d", staWeekTop[j]));
                    if (week != null && i < weekXTopValue.size() && j < weekXTopValue.get(i).size()){
                        try {
                            week.put(String.format(Locale.US, "top%d", topList[i]),weekXTopValue.get(i).get(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            UserPrefs.setStringForKey(kRevenues_topList, jsonObject.toString());
            // jsonData gets the rewritten object, so a later deserialize keeps the -1 marks.
            jsonData = jsonObject;
        }
    }


    public void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            BuyTop.countryCode = countryCode;
        } else {
            // null and empty both become "", which makes updateTopList skip its write.
            BuyTop.countryCode = "";
        }
    }

    @Override
    public String getAssetsData(DGAdJson json, Context context) {
        return null;
    }

    @Override
    public void onCacheData(DGAdJson dgAdJson) {

    }

    @Override
    public void onJsonResponse(DGAdJson dgAdJson, String error) {
        // Only a null error for this loader is taken as a result. The result is cached, marks the
        // request done and applies the country data at once.
        if (dgAdJson == revenueTopConfig && error == null) {
            // A null object leaves the success flag unset and nothing cached.
            jsonData = revenueTopConfig.getJsonObject();
            if (jsonData != null) {
                UserPrefs.setStringForKey(kRevenues_topList, jsonData.toString());

                StaDefine.setS3RequestSuccess(true);
                deserialize();
            }
        }
    }
}
