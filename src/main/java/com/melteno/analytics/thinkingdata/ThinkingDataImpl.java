/*
 * Maps TA's string labels onto ThinkingData instances through TALabel.valueOf, which is
 * case-sensitive. Only "DEFAULT" matches; any other name throws IllegalArgumentException before
 * the call reaches ThinkingData.
 */
package com.melteno.analytics.thinkingdata;

import com.melteno.sdk.TA;

import org.json.JSONObject;

/**
 * TA's backend: each call goes to the ThinkingData instance its label names.
 */
public class ThinkingDataImpl implements TA.Impl {
    private static ThinkingData td(String label) {
        // sharedInstance creates the instance on first use, so a label that was never initialised
        // yields one whose isOn is false and whose tracks are dropped.
        return ThinkingData.sharedInstance(TALabel.valueOf(label));
    }

    @Override
    public boolean isOn(String label) {
        return td(label).isOn();
    }

    @Override
    public void track(String label, String event, JSONObject properties) {
        td(label).track(event, properties);
    }

    @Override
    public void userSet(String label, JSONObject properties) {
        td(label).userSet(properties);
    }

    @Override
    public void userAdd(String label, JSONObject properties) {
        td(label).userAdd(properties);
    }

    @Override
    public void setSuperProperties(String label, JSONObject properties) {
        td(label).setSuperProperty(properties);
    }

    @Override
    public void unsetSuperProperty(String label, String key) {
        td(label).unsetSuperProperty(key);
    }

    @Override
    public String getDistinctId(String label) {
        return td(label).getDistinctId();
    }

    @Override
    public void enableAutoTrack(String label) {
        td(label).enableAutoTrack();
    }
}
