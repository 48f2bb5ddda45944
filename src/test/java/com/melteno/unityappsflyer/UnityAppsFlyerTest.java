package com.melteno.unityappsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melteno.appsflyer.DGAppsFlyer;
import com.melteno.appsflyer.UnityAppsFlyerImpl;
import com.melteno.appsflyerhelper.DGAppsFlyerHelper;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;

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
    public void conversionDataReachesTheHelperListenerIsStoredAndAnsweredThroughTheUnityStatics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null));
        List<JSONObject> updates = new ArrayList<>();
        // As the application starts attribution.
        DGAppsFlyer.shared().setEnable(true);
        DGAppsFlyerHelper.INSTANCE.init("dev-key", true, "7", "secret", new DGAppsFlyerHelper.Listener() {
            public void onAFConversionSuccess(JSONObject updateData, Map<String, ?> rawData) {
                updates.add(updateData);
            }

            public void onAFConversionFailure(String error) {
            }
        });
        UnityAppsFlyer.setImpl(new UnityAppsFlyerImpl());
        UnityAppsFlyer.disableRequestServer();

        // Start waits for a DMA choice and a customer user id.
        DGAppsFlyerHelper.INSTANCE.setDMAStatus(app, false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, updates.size());
        UnityAppsFlyer.setCustomerUserId("user-1");
        ShadowLooper.idleMainLooper();

        assertEquals(1, updates.size());
        assertEquals("Organic", updates.get(0).getString("af_status"));
        assertTrue(updates.get(0).has("af_install_time"));
        assertEquals("Organic", UserPrefs.getStringForKey("af_status", ""));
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
