/*
 * Checks that UnityIap hands calls to its backend, and backend answers to its callbacks, through
 * the main looper rather than inline. A dynamic proxy plays the IUnityIap backend. It records
 * purchased SKUs and keeps the callback passed as setup's second argument, which setImpl is
 * expected to call, so the test can answer as the backend would. Both registered callbacks must
 * hear one failure, in registration order.
 */
package com.melteno.billing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityIapTest {

    @Test
    public void everyRegisteredCallbackHearsTheBackendOnTheMainLooper() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        UnityIapCallback[] backend = new UnityIapCallback[1];
        List<String> purchased = new ArrayList<>();
        IUnityIap impl = (IUnityIap) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IUnityIap.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setup")) backend[0] = (UnityIapCallback) args[1];
                    if (method.getName().equals("purchase")) purchased.add((String) args[0]);
                    // Boolean methods get false and all others null, since a proxy returning null
                    // for a primitive return type would throw.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        List<String> heard = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            UnityIap.getInstance().addCallback(new UnityIapCallback() {
                @Override
                public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails skuDetail) {
                }

                @Override
                public void onIapPurchaseDidFail(String sku, IUnitySkuDetails d, String message, UnityBillingError code) {
                    heard.add(name + ":" + sku + ":" + code);
                }

                @Override
                public void onIapPurchaseDidRevoke(IUnityPurchase purchase) {
                }
            });
        }
        // Callbacks are added before the backend is set, and the failure below still reaches both.
        UnityIap.getInstance().setImpl(impl);

        UnityIap.purchase("gem_1");
        // purchase only queues the call; the backend sees it after the main looper is idled.
        assertEquals(0, purchased.size());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("gem_1"), purchased);

        backend[0].onIapPurchaseDidFail("gem_1", null, "cancelled", UnityBillingError.USER_CANCEL);
        // The failure is likewise held until the looper runs.
        assertEquals(0, heard.size());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("first:gem_1:USER_CANCEL", "second:gem_1:USER_CANCEL"), heard);

        // With no backend, getSubscriptions gives an empty string rather than null.
        UnityIap.getInstance().setImpl(null);
        assertEquals("", UnityIap.getSubscriptions());
    }
}
