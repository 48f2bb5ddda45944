/*
 * Fires analytics events when ad-view counts reach per-day thresholds for three event groups (A,
 * B, C), and each threshold fires once. init loads the threshold table, using the built-in default
 * on first open and the copy stored in UserPrefs otherwise, and parses it into one DayXAd per
 * group day. checkEvent then passes the current counts through sendEventA/B/C and updateDayAds to
 * resetData. resetData sends an event for every reached threshold and returns the list without
 * them. sendEvent marks the state dirty, and updateNewAdEventData writes the remaining thresholds
 * back, so later runs resume where they stopped. init must run before checkEvent; until then the
 * day arrays hold nulls and checks do nothing.
 */
package com.zenbevio.melteno.sta;

import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.UserPrefs;
import com.melteno.engage.growth.core.GrowthEvent;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyAdCount {

    /**
     * Preference key for the remaining-threshold JSON. It is written on first open and by
     * updateNewAdEventData, and read by init on later opens.
     */
    public static final String kNewAdEvent = "new_adEvent_Data";
    /**
     * Placed between the group/ad prefix and the day number in every event name built by
     * resetData.
     */
    public static final String EVENT_NAME_PASSWORD = "1";//事件名

    /**
     * Day numbers for each group: index i of the matching DayXAd array holds the thresholds for
     * day staDaysA[i]. sendEventA stops at the first day beyond the app's total days, so the
     * entries must ascend.
     */
    public static final int staDaysA[] = {1, 2, 3, 4, 5};
    public static final int staDaysB[] = {1, 2, 3, 4, 5};
    public static final int staDaysC[] = {1, 2};
    private static BuyAdCount instance;
    /**
     * Set by sendEvent and cleared by updateJson, so persistence happens only after at least one
     * event was sent.
     */
    private boolean hasUpdate = false; //是否需要更新本地存储的json字符串
    /**
     * Filled by jsonToDayXAd. Slots stay null until init parses them, or when the group object has
     * fewer entries than there are days.
     */
    private final DayXAd[] eventADaysAds = new DayXAd[staDaysA.length];
    private final DayXAd[] eventBDaysAds = new DayXAd[staDaysB.length];
    private final DayXAd[] eventCDaysAds = new DayXAd[staDaysC.length];
    /**
     * Default table: for each group, a dayN object with ascending threshold lists had, afad, hafad
     * and nad, which are read as AdType HAD, AFAD, HAFAD and NAD. Days 4 and 5 of A and B hold
     * empty lists and no nad key, which parses to an empty list. C covers only the two days in
     * staDaysC.
     */
    private static String adShowABCData =
            "{" +
                    "  \"event_A\":{" +
                    "    \"day1\": {" +
                    "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
                    "      \"afad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60]," +
                    "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,38,40,42,44,46,48,50]," +
                    "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,32,34,36,38,40,42,44,46,48,50,52,54,56,58,60]" +
                    "    }," +
                    "    \"day2\":{" +
                    "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
                    "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
                    "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
                    "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
                    "    }," +
                    "    \"day3\":{" +
                    "      \"had\":[1,2,3,4,5,6,7,8,9,10]," +
                    "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15]," +
                    "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15]," +
                    "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15]" +
                    "    }," +
                    "    \"day4\":{" +
                    "      \"had\":[]," +
                    "      \"afad\":[]," +
                    "      \"hafad\":[]" +
                    "    }," +
                    "    \"day5\":{" +
                    "      \"had\":[]," +
                    "      \"afad\":[]," +
                    "      \"hafad\":[]" +
                    "    }" +
                    "  }," +
                    "  \"event_B\":{" +
                    "    \"day1\": {" +
                    "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
                    "      \"afad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40]," +
                    "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35]," +
                    "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]" +
                    "    }," +
                    "    \"day2\":{" +
                    "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
                    "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
                    "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
                    "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
                    "    }," +
                    "    \"day3\":{" +
                    "      \"had\":[1,2,3,4,5,6,7,8,9,10]," +
                    "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15]," +
                    "      \"hafad\":[5,6,7,8,9,10,11,12,13,14,15]," +
                    "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15]" +
                    "    }," +
                    "    \"day4\":{" +
                    "      \"had\":[]," +
                    "      \"afad\":[]," +
                    "      \"hafad\":[]" +
                    "    }," +
                    "    \"day5\":{" +
                    "      \"had\":[]," +
                    "      \"afad\":[]," +
                    "      \"hafad\":[]" +
                    "    }" +
                    "  }," +
                    "  \"event_C\":{" +
                    "    \"day1\": {" +
                    "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
                    "      \"afad\":[15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45]," +
                    "      \"hafad\":[10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40]," +
                    "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35]" +
                    "    }," +
                    "    \"day2\": {" +
                    "      \"had\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]," +
                    "      \"afad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30]," +
                    "      \"hafad\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]," +
                    "      \"nad\":[5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20]" +
                    "    }" +
                    "  }" +
                    "}";

    private BuyAdCount() {

    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static BuyAdCount getInstance() {
        if (instance == null) {
            instance = new BuyAdCount();
        }
        return instance;
    }


    /**
     * On first open the default table is stored. Otherwise the stored string replaces the default,
     * and an empty stored value keeps the default because setAdShowABCData ignores empty input.
     */
    public void init() {

        if (UnitySta.isFirstOpen()) {
            UserPrefs.setStringForKey(kNewAdEvent, getAdShowABCData());
        } else {
            setAdShowABCData(UserPrefs.getStringForKey(kNewAdEvent, ""));
        }


        JSONObject json = null;
        try {

            json = new JSONObject(getAdShowABCData());
        } catch (JSONException e) {
            if (AppContext.getInstance().isEnableLog()) {
                e.printStackTrace();
            } else {
                Log.e("NewAdEvent", "NewAdEvent init fail");
            }

        }
        // On a parse failure the day arrays stay as they were (null on the first call), and the
        // checks skip them.
        if (json == null) return;

        JSONObject ja = json.optJSONObject("event_A");
        JSONObject jb = json.optJSONObject("event_B");
        JSONObject jc = json.optJSONObject("event_C");


        jsonToDayXAd(ja, StaDefine.EventType.A, BuyAdCount.staDaysA);
        jsonToDayXAd(jb, StaDefine.EventType.B, BuyAdCount.staDaysB);
        jsonToDayXAd(jc, StaDefine.EventType.C, BuyAdCount.staDaysC);


    }


    /**
     * Sends the threshold events reached by the given ad counts for each enabled event group.
     */
    public void checkEvent(int had, int nad, int afad) {

        // Groups are checked independently with the same counts, so one call can fire events in
        // all three.
        if (StaDefine.isEventAOn()) {
            sendEventA(had, nad, afad);
        }


        if (StaDefine.isEventBOn()) {
            sendEventB(had, nad, afad);
        }

        if (StaDefine.isEventCOn()) {
            sendEventC(had, nad, afad);
        }


    }


    /**
     * Every listed day up to the app's total days receives the current counts. With
     * getAppTotalDays at 2, days 1 and 2 are updated and the loop returns at day 3.
     */
    private void sendEventA(int had, int nad, int afad) {
        for (int i = 0; i < staDaysA.length; i++) {
            if (staDaysA[i] > UnitySta.getAppTotalDays()) {
                return;
            }
            updateDayAds(eventADaysAds[i], staDaysA[i], had, nad, afad, StaDefine.EventType.A);
        }
    }

    /**
     * Same walk over staDaysB and eventBDaysAds.
     */
    private void sendEventB(int had, int nad, int afad) {
        for (int i = 0; i < staDaysB.length; i++) {
            if (staDaysB[i] > UnitySta.getAppTotalDays()) {
                return;
            }
            updateDayAds(eventBDaysAds[i], staDaysB[i], had, nad, afad, StaDefine.EventType.B);
        }

    }

    /**
     * Same walk over staDaysC and eventCDaysAds.
     */
    private void sendEventC(int had, int nad, int afad) {
        for (int i = 0; i < staDaysC.length; i++) {
            if (staDaysC[i] > UnitySta.getAppTotalDays()) {
                return;
            }
            updateDayAds(eventCDaysAds[i], staDaysC[i], had, nad, afad, StaDefine.EventType.C);
        }
    }

    /**
     * Returns a copy of dataCopy without the thresholds that counts has reached, sending one event
     * per removed value. The event name is group letter + ad code + EVENT_NAME_PASSWORD + day +
     * group letter + ad code + threshold. For example, group A, HAD, day 1 and counts 3 on
     * [1,2,3,4,...] sends aga11aga1, aga11aga2 and aga11aga3, and returns [4,...].
     */
    private ArrayList<Integer> resetData(ArrayList<Integer> dataCopy, int day, int counts, StaDefine.EventType type, StaDefine.AdType adType) {
        // Removals go to the copy so the loop can index the unchanged input.
        ArrayList<Integer> data = new ArrayList<>(dataCopy);
        String eventName = "";

        if (type == StaDefine.EventType.A) {
            eventName = "a";
        }
        if (type == StaDefine.EventType.B) {
            eventName = "b";
        }
        if (type == StaDefine.EventType.C) {
            eventName = "c";
        }

        String adName = "";
        if (adType == StaDefine.AdType.HAD) {
            adName = "ga";
        }
        if (adType == StaDefine.AdType.AFAD) {
            adName = "rf";
        }
        if (adType == StaDefine.AdType.HAFAD) {
            adName = "mf";
        }
        if (adType == StaDefine.AdType.NAD) {
            adName = "za";
        }

        String defEvent = eventName + adName + EVENT_NAME_PASSWORD + day + eventName + adName;

        for (int i = 0; i < dataCopy.size(); i++) {

            // The break at the first unreached value relies on the list being ascending; a smaller
            // value after it would not fire on this call.
            if (counts >= dataCopy.get(i)) {
                String event = defEvent + String.valueOf(dataCopy.get(i));
                sendEvent(event);
                // Removes the first equal value, so a duplicated threshold sends one event per
                // occurrence and is removed once per occurrence.
                int index = data.indexOf(dataCopy.get(i));
                if (index != -1) {
                    data.remove(index);
                }
            } else {
                break;
            }
        }

        return data;

    }


    /**
     * The remaining thresholds of one group day, with one list per ad type; values are removed as
     * they fire.
     */
    public static class DayXAd {
        private ArrayList<Integer> hads = new ArrayList<>();
        private ArrayList<Integer> afads = new ArrayList<>();
        private ArrayList<Integer> hafads = new ArrayList<>();
        private ArrayList<Integer> nads = new ArrayList<>();

        public ArrayList<Integer> getHads() {
            return hads;
        }

        /**
         * Clears the old list before adopting the new one, so the argument must be a different
         * list from the current one, as resetData's copy always is. The same rule holds for the
         * other setters.
         */
        public void setHads(ArrayList<Integer> hads) {
            this.hads.clear();
            this.hads = hads;
        }

        public ArrayList<Integer> getAfads() {
            return afads;
        }

        public void setAfads(ArrayList<Integer> afads) {
            this.afads.clear();
            this.afads = afads;
        }

        public ArrayList<Integer> getHafads() {
            return hafads;
        }

        public void setHafads(ArrayList<Integer> hafads) {
            this.hafads.clear();
            this.hafads = hafads;
        }

        public ArrayList<Integer> getNads() {
            return nads;
        }

        public void setNads(ArrayList<Integer> nads) {
            this.nads.clear();
            this.nads = nads;
        }
    }

    /**
     * Skips days that were not loaded. The HAD, NAD and AFAD lists are checked against their own
     * counts. The HAFAD list is compared with the afad count, and only when had is above 0.
     */
    private void updateDayAds(DayXAd xAd, int day, int had, int nad, int afad, StaDefine.EventType eventType) {
        if (xAd == null) return;
        xAd.setHads(resetData(xAd.getHads(), day, had, eventType, StaDefine.AdType.HAD));
        xAd.setNads(resetData(xAd.getNads(), day, nad, eventType, StaDefine.AdType.NAD));
        xAd.setAfads(resetData(xAd.getAfads(), day, afad, eventType, StaDefine.AdType.AFAD));
        if (had > 0) {
            xAd.setHafads(resetData(xAd.getHafads(), day, afad, eventType, StaDefine.AdType.HAFAD));
        }

    }


    /**
     * Marks the state dirty, then reports the event without parameters through UnityFirebase,
     * UnityAdjust and GrowthEvent, logging it when logging is enabled.
     */
    private void sendEvent(String event) {

        hasUpdate = true;
        UnityFirebase.logEvent(event, null);
        UnityAdjust.trackEventByName(event);
        GrowthEvent.INSTANCE.logEvent(event, null);
        if (AppContext.getInstance().isEnableLog()) {
            Log.w("NewAdEvent", "已发送事件: " + event);
        }
    }


    /**
     * A null array yields an empty list. Elements that getInt cannot read are logged and skipped,
     * so the result can be shorter than the input.
     */
    public ArrayList<Integer> jsonArrToIntArr(JSONArray st) {

        if (st == null) return new ArrayList<>();

        ArrayList<Integer> arr = new ArrayList<>();

        for (int i = 0; i < st.length(); i++) {
            try {
                arr.add(st.getInt(i));

            } catch (JSONException e) {
                if (AppContext.getInstance().isEnableLog()) {
                    e.printStackTrace();
                } else {
                    DGLog.e("NewAdEvent", "jsonArrToIntArr fail");
                }
            }
        }


        return arr;
    }


    /**
     * Runs once per key in the group object, and at step i reads the object named day plus
     * days[i]. A missing dayN object still stores an empty DayXAd, and the bounds checks keep
     * extra entries out of the group arrays.
     */
    private void jsonToDayXAd(JSONObject json, StaDefine.EventType eventType, int days[]) {


        if (json == null) return;

        for (int i = 0; i < json.length(); i++) {
            JSONObject js = json.optJSONObject("day" + days[i]);
            DayXAd ad = new DayXAd();

            if (js != null) {

                ad.setHads(jsonArrToIntArr(js.optJSONArray("had")));
                ad.setAfads(jsonArrToIntArr(js.optJSONArray("afad")));
                ad.setHafads(jsonArrToIntArr(js.optJSONArray("hafad")));
                ad.setNads(jsonArrToIntArr(js.optJSONArray("nad")));
            }


            if (eventType == StaDefine.EventType.A && i < eventADaysAds.length) {
                eventADaysAds[i] = ad;
            }

            if (eventType == StaDefine.EventType.B && i < eventBDaysAds.length) {
                eventBDaysAds[i] = ad;
            }

            if (eventType == StaDefine.EventType.C && i < eventCDaysAds.length) {
                eventCDaysAds[i] = ad;
            }

        }

    }


    /**
     * Picks the array and day list for the group; an unknown type gives null.
     */
    private JSONObject eventToJson(StaDefine.EventType eventType) {

        if (eventType == StaDefine.EventType.A) {
            return dayXAdToJson(eventADaysAds, BuyAdCount.staDaysA);
        }
        if (eventType == StaDefine.EventType.B) {
            return dayXAdToJson(eventBDaysAds, BuyAdCount.staDaysB);
        }
        if (eventType == StaDefine.EventType.C) {
            return dayXAdToJson(eventCDaysAds, BuyAdCount.staDaysC);
        }

        return null;

    }


    /**
     * Null entries are skipped, so unloaded days are absent from the output. Each entry is written
     * under dayN, with N taken from days, which is the same shape init parses.
     */
    private JSONObject dayXAdToJson(DayXAd[] array, int days[]) {

        JSONObject json = new JSONObject();
        for (int i = 0; i < array.length; i++) {

            if (array[i] == null) continue;

            JSONObject js = new JSONObject();
            try {
                js.put("had", new JSONArray(array[i].getHads()));
                js.put("afad", new JSONArray(array[i].getAfads()));
                js.put("hafad", new JSONArray(array[i].getHafads()));
                js.put("nad", new JSONArray(array[i].getNads()));
                json.put("day" + days[i], js);

            } catch (JSONException e) {
                if (AppContext.getInstance().isEnableLog()) {
                    e.printStackTrace();
                } else {
                    DGLog.e("NewAdEvent", "dayXAdToJson fail");
                }
            }


        }
        return json;
    }


    /**
     * hasUpdate is cleared even if a put failed, so the next save waits for another event.
     */
    public JSONObject updateJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("event_A", eventToJson(StaDefine.EventType.A));
            json.put("event_B", eventToJson(StaDefine.EventType.B));
            json.put("event_C", eventToJson(StaDefine.EventType.C));
        } catch (JSONException e) {
            if (AppContext.getInstance().isEnableLog()) {
                e.printStackTrace();
            } else {
                DGLog.e("NewAdEvent", "updateJson fail");
            }
        }
        hasUpdate = false;
        return json;
    }


    public boolean isUpdated() {
        return hasUpdate;
    }


    /**
     * Writes to UserPrefs only when an event fired since the last save; the saved table replaces
     * the default at the next init.
     */
    public void updateNewAdEventData() {
        if (isUpdated()) {
            UserPrefs.setStringForKey(BuyAdCount.kNewAdEvent, updateJson().toString());
        }
    }


    public static String getAdShowABCData() {
        return adShowABCData;
    }

    /**
     * Null or empty input is ignored, keeping the current table.
     */
    public static void setAdShowABCData(String adShowABCData) {
        if (!TextUtils.isEmpty(adShowABCData))
            BuyAdCount.adShowABCData = adShowABCData;
    }
}
