package com.melteno.analytics.thinkingdata;

import org.json.JSONObject;

/**
 * 事件监听
 */
public interface ThinkingDataListener {
    /**
     * 获取用户激活天数
     *
     * @return int
     */
    int getUserActivateDay();

    /**
     * 发送事件前的回调
     *
     * @param eventName String EN: event name
     * @param eventProperties JSONObject EN: event properties
     * @return JSONObject
     */
    JSONObject onWillTrackEvent(String eventName, JSONObject eventProperties);


    /**
     * 使用开关
     *
     * @return boolean
     */
    boolean isOn();
}
