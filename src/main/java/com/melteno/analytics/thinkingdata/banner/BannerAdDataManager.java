/*
 * Process-wide store of banner revenue records, persisted in UserPrefs as a Gson JSON array. The
 * single instance loads the saved list on the first call to shared(). addAdData either folds
 * revenue into the record with the same mediation, platform, unit and unit id or appends a new
 * one, and every change rewrites the stored copy. getData and getTotalTimes read the list, and
 * reset empties both the list and the stored key.
 */
package com.melteno.analytics.thinkingdata.banner;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BannerAdDataManager {
    /**
     * Holder class, so INSTANCE is built only when shared() first touches it.
     */
    private static class BannerAdDataManagerStatic {
        private final static BannerAdDataManager INSTANCE = new BannerAdDataManager();
    }

    public static BannerAdDataManager shared() {
        return BannerAdDataManagerStatic.INSTANCE;
    }

    /**
     * Field initializers such as gson run before this body, so they are ready here.
     */
    private BannerAdDataManager() {
        String json = UserPrefs.getStringForKey(KEY, "");
        if (!TextUtils.isEmpty(json)) {
            Type listType = new TypeToken<List<BannerAdData>>() {
            }.getType();
            try {
                adList = gson.fromJson(json, listType);
            } catch (JsonSyntaxException e) {
                // Debug builds fail fast on a corrupt cache; release builds log the error and
                // start with an empty list.
                if (AppContext.getInstance().isDebug()) {
                    throw new RuntimeException(e);
                }
                Log.e(TAG, "BannerAdDataManager: " + e);
            }
        }
        // Covers no cache, a parse failure and the JSON text "null", so adList is never null once
        // construction finishes.
        if (adList == null) {
            adList = new ArrayList<>();
        }
    }


    private final Gson gson = new Gson();

    public void addAdData(double revenue, String mediation, String platform, String unit, String unitId) {
        boolean find = false;
        for (BannerAdData data : adList) {
            // The unit id is normalized as in the BannerAdData constructor, so null and "" match
            // the same record.
            if (data.getMediation().equals(mediation)
                    && data.getPlatform().equals(platform)
                    && data.getUnit().equals(unit)
                    && data.getUnitId().equals(unitId != null ? unitId : "")
            ) {
                data.addRevenue(revenue);
                find = true;
                break;
            }
        }

        if (!find) {
            adList.add(new BannerAdData(revenue, mediation, platform, unit, unitId));
        }
        // Rewrites the whole list on each call, not just the changed record.
        updateCacheData();
    }

    public int getTotalTimes() {
        int times = 0;
        for (BannerAdData data : adList) {
            times += data.getTimes();
        }
        return times;
    }

    /**
     * Returns "" rather than "[]" when there are no records.
     */
    public String getData() {
        if (adList != null && !adList.isEmpty()) {
            return gson.toJson(adList);
        }
        return "";
    }

    public void reset() {
        adList.clear();
        updateCacheData();
    }

    private void updateCacheData() {
        if (adList != null && !adList.isEmpty()) {
            UserPrefs.setStringForKey(KEY, gson.toJson(adList));
        } else {
            SharedPreferences.Editor editor = UserPrefs.getSharedPreferences().edit();
            editor.remove(KEY);
            editor.apply();
        }
    }

    private final String TAG = "AnalyticsThinkingData";
    /**
     * Changing this key leaves previously stored records unread.
     */
    private final String KEY = "melteno.analytics.thinkingdata.banner.BannerAdDataManager.banner_revenue";
    private List<BannerAdData> adList;
}
