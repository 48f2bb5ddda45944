/*
 * Exercises the Unity-facing billing statics end to end against the PaidStore test store,
 * recording each callback from two listeners named "a" and "b" as "name:event:detail" strings.
 * launch rebuilds the UnityIap and DDIap singletons by reflection and installs the Google Play
 * implementation; pay makes the store accept payment and puts the matching public key into the
 * app's meta-data; run clears the record, performs one call and drains the main looper. The store
 * is reset before every test.
 */
package com.melteno.iap.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.android.billingclient.api.PaidStore;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnityIap;
import com.melteno.billing.UnityIapCallback;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayIapTest {
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        PaidStore.reset();
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        Robolectric.buildActivity(Activity.class).setup();
    }

    /** A fresh process: new singletons, then GameActivity.initIap's install with two listeners. */
    private void launch() throws Exception {
        // Nulling each static INSTANCE field makes the next getInstance build a new object, so
        // callbacks and pending state from an earlier launch do not carry over; nothing saved on
        // disk is cleared here.
        for (Class<?> c : new Class<?>[]{UnityIap.class, DDIap.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Both listeners are registered before setImpl, so "a" is called before "b" and both hear
        // whatever the install reports.
        listen("a");
        listen("b");
        UnityIap.getInstance().setImpl(new UnityIapImpl());
        ShadowLooper.idleMainLooper();
        // Install-time events are dropped so a test sees only what its own calls produce.
        heard.clear();
    }

    private void listen(String name) {
        UnityIap.getInstance().addCallback(new UnityIapCallback() {
            @Override
            public void onIapSubscriptionDidUpdate(IUnityPurchase[] subs) {
                List<String> skus = new ArrayList<>();
                // A null array is recorded as "[]".
                if (subs != null) for (IUnityPurchase p : subs) skus.add(p.getSku());
                heard.add(name + ":subs:" + skus);
            }

            @Override
            public void onIapPurchaseDidStart(String sku, IUnitySkuDetails details) {
                heard.add(name + ":start:" + sku);
            }

            @Override
            public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails details) {
                heard.add(name + ":done:" + purchase.getSku() + ":" + purchase.getSkuType());
            }

            @Override
            public void onIapPurchaseDidFail(String sku, IUnitySkuDetails details, String message, UnityBillingError code) {
                heard.add(name + ":fail:" + sku + ":" + code);
            }

            @Override
            public void onIapPurchaseDidRevoke(IUnityPurchase purchase) {
            }

            @Override
            public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] details) {
                for (IUnitySkuDetails d : details) heard.add(name + ":price:" + d.getSku() + "=" + d.getPrice());
            }
        });
    }

    /** Test-only: the store takes payment, signing with a key whose public half the app is given. */
    private void pay() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Application app = RuntimeEnvironment.getApplication();
        // NO_WRAP keeps the Base64 public key on one line; it is stored in the package's
        // application meta-data under "com.melteno.iab.key".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.melteno.iab.key", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        PaidStore.pay(keys.getPrivate());
    }

    private List<String> run(Runnable call) {
        heard.clear();
        call.run();
        ShadowLooper.idleMainLooper();
        // A copy is returned so the next run's clear does not empty a list a test still holds.
        return new ArrayList<>(heard);
    }

    @Test
    public void purchaseOnTheShippedStoreFailsForEveryListener() throws Exception {
        launch();
        // Without pay the store refuses: both listeners hear start before either hears
        // USER_CANCEL, and no-ads stays off.
        assertEquals(Arrays.asList("a:start:coins_100", "b:start:coins_100", "a:fail:coins_100:USER_CANCEL", "b:fail:coins_100:USER_CANCEL"),
                run(() -> UnityIap.purchase("coins_100")));
        assertFalse(UnityIap.isIAPNoAD());
    }

    @Test
    public void unknownSkuFailsAtOnceWithTheErrorDialog() throws Exception {
        launch();
        // "gold_bar" is not among the four SKUs the store prices, and its failure comes with an
        // alert dialog titled "Purchase unavailable".
        assertTrue(run(() -> UnityIap.purchase("gold_bar")).contains("a:fail:gold_bar:ERROR"));
        assertEquals("Purchase unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void paidConsumableIsConsumedAndNoAdsStaysOnAfterRestart() throws Exception {
        pay();
        launch();
        // Consumables report type CONSUMABLE and leave the no-ads flag off; the second purchase is
        // checked through listener "b".
        assertTrue(run(() -> UnityIap.purchase("coins_100")).contains("a:done:coins_100:CONSUMABLE"));
        // consumed, so the store sells it again
        assertTrue(run(() -> UnityIap.purchase("coins_100")).contains("b:done:coins_100:CONSUMABLE"));
        assertFalse(UnityIap.isIAPNoAD());

        // no_ads reports ENTITLED and is the purchase that turns isIAPNoAD on.
        assertTrue(run(() -> UnityIap.purchase("no_ads")).contains("a:done:no_ads:ENTITLED"));
        assertTrue(UnityIap.isIAPNoAD());
        PaidStore.reset(); // nothing to restore: only the saved flag can keep ads off
        launch();
        assertTrue(UnityIap.isIAPNoAD());
    }

    @Test
    public void productQueryGivesEachSkuItsPrice() throws Exception {
        launch();
        // subList(0, 4) keeps listener "a"'s entries only, since "a" is called first and records
        // all four prices before "b" records its own.
        assertEquals(Arrays.asList("a:price:coins_100=$0.99", "a:price:no_ads=$2.99", "a:price:vip_weekly=$1.99", "a:price:vip_monthly=$4.99"),
                run(UnityIap::querySkuDetails).subList(0, 4));
    }

    @Test
    public void subscriptionChangeAndRestoreReportTheSubscriptions() throws Exception {
        pay();
        launch();
        // subList(2, 6) skips the run's first two entries; in the rest every listener hears the
        // new subscription list before either hears the finished purchase.
        assertEquals(Arrays.asList("a:subs:[vip_monthly]", "b:subs:[vip_monthly]", "a:done:vip_monthly:SUBSCRIPTION", "b:done:vip_monthly:SUBSCRIPTION"),
                run(() -> UnityIap.subscription("vip_monthly")).subList(2, 6));
        // Moving from vip_monthly to vip_weekly reports the weekly plan as the only subscription.
        assertTrue(run(() -> UnityIap.updateSubscription("vip_monthly", "vip_weekly")).contains("a:subs:[vip_weekly]"));
        // Restore reports the current plan in the same order as a new subscription does: lists
        // first, then finished purchases.
        assertEquals(Arrays.asList("a:subs:[vip_weekly]", "b:subs:[vip_weekly]", "a:done:vip_weekly:SUBSCRIPTION", "b:done:vip_weekly:SUBSCRIPTION"),
                run(UnityIap::restore));
    }

    @Test
    public void purchaseWhileAnotherRunsIsRefused() throws Exception {
        launch();
        // The second call, made while coins_100 is still pending, adds no entries; only the first
        // purchase's start and cancel appear.
        assertEquals(Arrays.asList("a:start:coins_100", "b:start:coins_100", "a:fail:coins_100:USER_CANCEL", "b:fail:coins_100:USER_CANCEL"),
                run(() -> {
                    UnityIap.purchase("coins_100");
                    UnityIap.purchase("no_ads");
                }));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        // The store signs with a fresh private key whose public half is never given to the app, so
        // the purchase fails with ERROR and no-ads stays off.
        PaidStore.pay(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        launch();
        assertTrue(run(() -> UnityIap.purchase("no_ads")).contains("a:fail:no_ads:ERROR"));
        assertFalse(UnityIap.isIAPNoAD());
    }
}
