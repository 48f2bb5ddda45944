/*
 * Holds banner-ad tracking settings: a flag and an optional table of time thresholds mapped to
 * step sizes. setTimeWindows parses a text list of "threshold:step" pairs into a sorted map, and
 * getStep looks up the step for a given time, falling back to 10 when nothing matches.
 */
package com.melteno.analytics.thinkingdata.banner;

import android.util.Log;

import com.melteno.common.AppContext;

import java.util.Map;
import java.util.TreeMap;

public class BannerAdConfig {
    /**
     * Defaults to true until setNeedTrackWithBack changes it.
     */
    private boolean needTrackWithBack = true;
    /**
     * Null until setTimeWindows succeeds; keys are kept in ascending order by the TreeMap that
     * parsePairs builds.
     */
    private Map<Integer, Integer> timeWindowMap = null;

    public BannerAdConfig setNeedTrackWithBack(boolean needTrackWithBack) {
        this.needTrackWithBack = needTrackWithBack;
        return this;
    }

    public BannerAdConfig setTimeWindows(String timeWindows) {
        try {
            timeWindowMap = parsePairs(timeWindows);
        } catch (Exception e) {
            Log.e("AnalyticsThinkingData", "setTimeWindowList error: " + e.getLocalizedMessage());
        }
        return this;
    }

    public boolean isNeedTrackWithBack() {
        return needTrackWithBack;
    }


    /**
     * Returns the step of the smallest threshold at or above time. With "30:5,60:15", time 20
     * gives 5, 45 gives 15, and 90 passes every key and gives 10; a null or empty map also gives
     * 10.
     */
    public int getStep(int time) {
        if (timeWindowMap != null) {
            for (Map.Entry<Integer, Integer> entry : timeWindowMap.entrySet()) {
                if (time <= entry.getKey()) {
                    return entry.getValue();
                }
            }
        }
        return 10;
    }


    private static Map<Integer, Integer> parsePairs(String input) {
        Map<Integer, Integer> paramMap = new TreeMap<>();
        if (input == null || input.trim().isEmpty()) {
            return paramMap;
        }
        // 支持中英文逗号和冒号分割
        String[] pairs = input.split("[,，]");
        for (String pair : pairs) {
            if (pair.trim().isEmpty()) continue;

            // Accepts an ASCII or full-width colon; parts after the second are ignored, so "1:2:3"
            // stores 1→2, and a repeated key keeps its last value.
            String[] keyValue = pair.split("[:：]");
            // Release builds skip malformed pairs silently; debug builds throw instead.
            if (keyValue.length < 2) {
                if (AppContext.getInstance().isDebug()) {
                    throw new IllegalArgumentException("无效的键值对格式: " + pair);
                }
                continue;
            }
            try {
                int key = Integer.parseInt(keyValue[0].trim());
                int value = Integer.parseInt(keyValue[1].trim());
                paramMap.put(key, value);
            } catch (NumberFormatException e) {
                if (AppContext.getInstance().isDebug()) {
                    throw new IllegalArgumentException("键或值不是有效整数: " + pair, e);
                }
            }
        }
        return paramMap;
    }
}
