/*
 * Receives the group that ABTest.ackGroup reports, with its event name.
 */
package com.zenbevio.melteno;

public interface ABTestCallback {
    void onAckGroupEvent(String eventName, String group);
}
