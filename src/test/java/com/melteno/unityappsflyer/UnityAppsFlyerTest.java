package com.melteno.unityappsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melteno.appsflyer.DGAFConversionListener;
import com.melteno.appsflyer.DGAFSetting;
import com.melteno.appsflyer.DGAppsFlyer;
import com.melteno.appsflyer.UnityAppsFlyerImpl;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityAppsFlyerTest {

    @Test
    public void conversionDataIsStoredAndAnsweredThroughTheUnityStatics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null));
        List<Map<String, ?>> conversions = new ArrayList<>();
        DGAppsFlyer.shared().registerConversionDataListener(new DGAFConversionListener() {
            public void onAFConversionSuccess(Map<String, ?> installData) {
                conversions.add(installData);
            }

            public void onAFConversionFailure(String error) {
            }
        });
        DGAppsFlyer.shared().setEnable(true);
        DGAppsFlyer.shared().disableRequestServer();
        DGAppsFlyer.shared().init(app, new DGAFSetting.Builder().setDevKey("dev-key").build());
        UnityAppsFlyer.setImpl(new UnityAppsFlyerImpl());

        // Start waits for a DMA choice and a customer user id.
        DGAppsFlyer.shared().consentDMANoGDPR();
        ShadowLooper.idleMainLooper();
        assertEquals(0, conversions.size());
        UnityAppsFlyer.setCustomerUserId("user-1");
        ShadowLooper.idleMainLooper();

        assertEquals(1, conversions.size());
        assertEquals("Organic", conversions.get(0).get("af_status"));
        assertEquals("Organic", new JSONObject(UnityAppsFlyer.getConversionData()).getString("af_status"));
        assertTrue(UnityAppsFlyer.isOrganic());
        assertEquals("", UnityAppsFlyer.getAttrNetwork());

        UnityAppsFlyer.logEvent("level_up", "{\"lv\":3}");
        UnityAppsFlyer.logEvent("app_open1", null);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            if (item.msg.startsWith("logEvent")) sent.add(item.msg);
        }
        assertEquals(2, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("logEvent level_up {") && sent.get(0).contains("lv=3") && sent.get(0).contains("event_id="));
        assertTrue(sent.get(1).startsWith("logEvent app_open1 {event_id="));
    }
}
