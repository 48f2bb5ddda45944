package com.melteno.analytics.thinkingdata;

/**
 * Names a ThinkingData instance; TA calls pass the name as text (toString).
 */
public enum TALabel {
    DEFAULT
}
