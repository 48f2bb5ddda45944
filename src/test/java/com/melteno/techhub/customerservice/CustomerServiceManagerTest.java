/*
 * Tests CustomerServiceManager's choice between the AIHelp help desk and an email fallback. Each
 * test passes a user config whose controllerCdnUrl points at a MockWebServer; the manager
 * downloads the controller JSON from there, and settle pumps the main looper until the manager
 * reports it is available. AIHelp calls are observed as log lines under the "AIHelp" tag, email as
 * the started SENDTO activity. The singleton is reset by reflection for each manager, and a mail
 * app is registered so mailto intents resolve.
 */
package com.melteno.techhub.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceManagerTest {
    /**
     * Controller allowing the "us" country at rate 1.0; the user from config() (level 5, active
     * day 3) passes its conditions, as the first test shows.
     */
    private static final String ALLOW_US = "{\"aihelp_appid\":\"card-app\",\"aihelp_entrance_id\":\"faq\",\"countries\":[\"us\"],"
            + "\"rate\":1.0,\"conditions\":{\"levelRange\":[3,-1],\"activeDay\":[1,7]}}";
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private CustomerServiceManager manager;

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().onCreate(new AppConfig(app, false, false, null));
        server.start();
        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        // A mail activity handling SENDTO with the mailto scheme and the default category is
        // registered so the fallback email intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        manager = freshManager();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private CustomerServiceManager freshManager() throws Exception {
        java.lang.reflect.Field f = CustomerServiceManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clearing the static instance makes getInstance build a new manager, as after a restart;
        // files and preferences written earlier stay.
        f.set(null, null);
        CustomerServiceManager m = CustomerServiceManager.getInstance();
        m.addEventListener(new CustomerServiceManager.CustomerServiceEventListener() {
            @Override
            public void onStatusChanged(boolean isAvailable) {
                heard.add("status:" + isAvailable);
            }

            @Override
            public void onUnreadInfo(int count) {
                // Each unread count is tagged with whether it arrived on the main looper's thread.
                heard.add("unread:" + count + (Looper.myLooper() == Looper.getMainLooper() ? ":main" : ":other"));
            }
        });
        return m;
    }

    private String config(String extra) {
        // extra is spliced between userActiveDay and controllerCdnUrl, so it must end with a
        // comma; with "" the config is user u42 in US at level 5 and active day 3, fetching
        // /kf/card.prod.json from the mock server.
        return "{\"userId\":\"u42\",\"userCountry\":\"US\",\"userLevel\":5,\"userActiveDay\":3," + extra
                + "\"controllerCdnUrl\":\"" + server.url("/kf/card.prod.json") + "\"}";
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of about 10 ms, roughly 20 seconds; a final drain runs callbacks
        // posted after the last check, then the condition must hold.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("AIHelp").stream().anyMatch(l -> l.msg.contains(text));
    }

    private Intent openSupportMail(String params) {
        manager.openSupport(params);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        return intent;
    }

    @Test
    public void allowedUserGetsAIHelpWhichOpensOnceInitAndLoginSucceed() throws Exception {
        server.enqueue(new MockResponse().setBody(ALLOW_US));
        manager.init(config(""));
        // The controller is fetched in the background, so the manager is not available right after
        // init.
        assertFalse(manager.isAvailable());
        settle(manager::isAvailable);

        assertEquals("/kf/card.prod.json", server.takeRequest().getPath());
        // The AIHelp app id comes from the controller's aihelp_appid field.
        assertTrue(logged("initialize domain=helpdesk.example appId=card-app"));
        assertTrue(logged("login u42 code=1"));
        assertTrue(heard.contains("status:true"));
        manager.openSupport("{\"userInfo\":\"vip\"}");
        assertTrue(logged("updateUserInfo u42 customData={\"userInfo\":\"vip\"}"));
        assertTrue(logged("show entrance=faq user=u42"));
        // With AIHelp available, openSupport starts no email activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void excludedCountryGetsEmailWhoseSupportIsAMailto() throws Exception {
        // Only "de" is allowed now, so the US user falls back to email.
        server.enqueue(new MockResponse().setBody(ALLOW_US.replace("\"us\"", "\"de\"")));
        manager.init(config("\"emailRecipient\":\"help@card.test\",\"emailSubject\":\"Card feedback\",\"emailBody\":\"id 42 & more\","));
        settle(manager::isAvailable);

        // In the mailto subject and body, spaces become %20 and "&" becomes %26.
        assertEquals("mailto:help@card.test?subject=Card%20feedback&body=id%2042%20%26%20more",
                openSupportMail(null).getDataString());
        assertFalse(logged("initialize"));
    }

    @Test
    public void failedDownloadWithoutCacheGetsEmail() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        manager.init(config(""));
        settle(manager::isAvailable);

        // With no emailRecipient in the config, the default feedback address is used.
        assertTrue(openSupportMail("").getDataString().startsWith("mailto:feedback@studio.example?"));
        assertFalse(logged("initialize"));
    }

    @Test
    public void cachedControllerIsUsedWhenTheNextDownloadFails() throws Exception {
        server.enqueue(new MockResponse().setBody(ALLOW_US));
        // The 404 is served to the second manager's download.
        server.enqueue(new MockResponse().setResponseCode(404));
        manager.init(config(""));
        settle(manager::isAvailable);

        // A new manager whose download fails; the controller kept from the first run still allows
        // AIHelp.
        manager = freshManager();
        // Clearing the log means the show check below can only match the second manager.
        ShadowLog.clear();
        manager.init(config(""));
        settle(manager::isAvailable);
        // Two requests prove the second manager did try the download before falling back to the
        // cache.
        assertEquals(2, server.getRequestCount());
        manager.openSupport(null);
        assertTrue(logged("show entrance=faq user=u42"));
    }

    @Test
    public void unreadMessagesAndTasksReachListenersOnTheMainThread() throws Exception {
        // Three messages and two tasks are stored for user u42; after init the listener hears both
        // a count of 5 and a count of 3 on the main thread.
        app.getSharedPreferences("aihelp_inbox", Context.MODE_PRIVATE).edit().putInt("u42.msgs", 3).putInt("u42.tasks", 2).commit();
        server.enqueue(new MockResponse().setBody(ALLOW_US));
        manager.init(config(""));
        settle(() -> heard.contains("unread:5:main"));

        assertTrue(heard.contains("unread:3:main"));
        heard.clear();
        app.getSharedPreferences("aihelp_inbox", Context.MODE_PRIVATE).edit().putInt("u42.tasks", 0).commit();
        manager.fetchUnreadInfo();
        // With tasks set to 0, one fetch yields exactly two counts, 5 then 3, both on the main
        // thread.
        settle(() -> heard.size() == 2);
        assertEquals(List.of("unread:5:main", "unread:3:main"), heard);
    }

    @Test
    public void malformedConfigKeepsKeysBeforeTheFaultAndFetchesTheDefaultController() throws Exception {
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // keeps the default CDN host on this machine
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI goes through the mock server as an HTTP proxy, so an HTTPS request to
                // the default CDN host arrives there as a CONNECT line.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            server.enqueue(new MockResponse().setResponseCode(403));
            // The config holds emailRecipient, then a second userActiveDay set to the string
            // "three", then controllerCdnUrl; keys read before the bad value are kept (level 5,
            // the email recipient) but controllerCdnUrl is not, so the default controller on
            // res.cdn.example is tried.
            manager.init(config("\"emailRecipient\":\"help@card.test\",\"userActiveDay\":\"three\","));
            settle(manager::isAvailable);

            assertEquals("CONNECT res.cdn.example:443 HTTP/1.1", server.takeRequest().getRequestLine());
            assertTrue(manager.getConfig().isGlobalEnabled());
            assertEquals(5, manager.getConfig().getUserLevel());
            // The 403 leaves no controller, so support goes to email at the configured recipient.
            assertTrue(openSupportMail(null).getDataString().startsWith("mailto:help@card.test?"));
        } finally {
            // The default proxy selector is process-wide and is restored even if an assertion
            // fails.
            ProxySelector.setDefault(previous);
        }
    }
}
