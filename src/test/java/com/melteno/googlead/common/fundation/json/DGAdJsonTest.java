/*
 * Drives DGAdJson loaders against a MockWebServer and records each listener callback as a string
 * in one shared list, so a test can compare the exact order of cache, response and error events.
 * The load helper starts one asynchronous load and pumps the main looper until that load reports a
 * response or an error. The server answers in the order responses were enqueued, so each load
 * consumes the next one.
 */
package com.melteno.googlead.common.fundation.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DGAdJsonTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * The first test's loaders all get the same fixed assets JSON; a cache event records its
     * "from" field, and a response records that field too, or just "error" when an error string is
     * passed.
     */
    private final DGAdJson.Listener listener = new DGAdJson.Listener() {
        @Override
        public String getAssetsData(DGAdJson json, Context context) {
            return "{\"from\":\"assets\"}";
        }

        @Override
        public void onCacheData(DGAdJson json) {
            heard.add("cache " + json.getJsonObject().optString("from"));
        }

        @Override
        public void onJsonResponse(DGAdJson json, String error) {
            heard.add(error == null ? "response " + json.getJsonObject().optString("from") : "error");
        }
    };

    /**
     * Waits at most 200 rounds of 20 ms, about four seconds; a new "cache ..." entry alone does
     * not end the wait, only a newer entry that starts with "response" or is "error".
     */
    private void load(DGAdJson json) throws InterruptedException {
        int size = heard.size();
        json.async(RuntimeEnvironment.getApplication());
        // The download runs on its own thread; its answer is posted to the main looper.
        for (int i = 0; i < 200 && !(heard.size() > size && heard.get(heard.size() - 1).matches("response.*|error")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadReplacesAssetsDataAndIsCachedForTheNextLoader() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setBody("{\"from\":\"server\"}"));
            server.enqueue(new MockResponse().setResponseCode(500));
            String url = server.url("/top.json").toString();
            Context context = RuntimeEnvironment.getApplication();

            // Loaded twice: the first 500 fails the first load after the assets data is reported,
            // and the second load takes the server body without a cache event; the fresh loader
            // then reports that downloaded data as cache before its own 500.
            DGAdJson first = new DGAdJson(context, url, 0, listener);
            load(first);
            load(first);
            load(new DGAdJson(context, url, 0, listener));

            assertEquals(List.of("cache assets", "error", "response server", "cache server", "error"), heard);
        }
    }

    @Test
    public void badJsonFromServerIsAnErrorAndKeepsNothing() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("<html>"));
            DGAdJson json = new DGAdJson(RuntimeEnvironment.getApplication(), server.url("/bad.json").toString(), 1,
                    new DGAdJson.Listener() {
                        @Override
                        public String getAssetsData(DGAdJson j, Context context) {
                            // With no assets data, the expected list shows that no cache callback
                            // follows.
                            return null;
                        }

                        @Override
                        public void onCacheData(DGAdJson j) {
                            heard.add("cache");
                        }

                        @Override
                        public void onJsonResponse(DGAdJson j, String error) {
                            heard.add(error == null ? "response" : "error");
                        }
                    });
            load(json);

            assertEquals(List.of("error"), heard);
            // The unparsable body leaves no JSON object on the loader.
            assertNull(json.getJsonObject());
        }
    }
}
