/*
 * Bridges the GlobalTrack SDK's Taichi events to Adjust, Firebase and Facebook analytics, and
 * feeds ad revenue back into that SDK. init runs its body once. It configures GlobalTrack,
 * registers one SDK listener and subscribes onAdRevenue to the mediation manager's revenue
 * callbacks. The SDK listener forwards each event item and then rebroadcasts the whole list to
 * listeners added through addEventListener. The static sInitialized flag gates both init and
 * revenue forwarding.
 */
package com.melteno.helper;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.AppContext;
import com.melteno.common.Event;
import com.melteno.common.global.model.config.GlobalTrackConfig;
import com.melteno.data.taichi.datastore.model.TaichiEventItem;
import com.melteno.domain.globaltrack.GlobalTrack;
import com.melteno.domain.globaltrack.listener.TaichiEventListener;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.model.DGAdInfo;
import com.zenbevio.melteno.UnityAdjust;

import java.util.List;

public class TaichiHelper {
    private static String TAG = "TaichiHelper";

    /**
     * Fan-out to external listeners. It is static, so listeners added before or after init both
     * receive every later SDK callback.
     */
    private static final Event<TaichiEventListener> event = new Event<>();

    /**
     * Set only by init and never cleared.
     */
    private static Boolean sInitialized = false;

    public static boolean isInitialized(){
        return sInitialized;
    }

    public static void init(Application application, String appKey, long timeout){
        if(isInitialized()){
            return;
        }

        // The flag is set before any SDK call, so if setup throws, the class still counts as
        // initialized and later init calls return early without retrying.
        sInitialized = true;

        boolean isDebug = AppContext.getInstance().isDebug();
        boolean isLog = AppContext.getInstance().isEnableLog();

        GlobalTrackConfig config = new GlobalTrackConfig(appKey, isDebug, true);
        GlobalTrack.INSTANCE.init(application, config, timeout);//SDK初始化
        // Stores the SDK version as a Crashlytics custom key so crash reports carry it.
        UnityFirebase.setCrashlyticsCustomKey("sdk_GlobalTrackHub_version", GlobalTrack.INSTANCE.getVersion());
        if(isLog) {
            Log.d(TAG, String.format("init: version=%s, GlobalTrackHub version=%s", "1.0.1.0", GlobalTrack.INSTANCE.getVersion()));
        }

        setGlobalTrackListener();

        addAdListener();
    }

    public static void addEventListener(TaichiEventListener listener){
        event.addListener(listener);
    }

    public static void removeEventListener(TaichiEventListener listener){
        event.removeListener(listener);
    }

    private static void setGlobalTrackListener(){
        GlobalTrack.INSTANCE.setTaichiEventListener(new TaichiEventListener() {
            //当太极有场行为发生时回调
            @Override
            public void onSuccess(List<TaichiEventItem> list) {
                if(AppContext.getInstance().isEnableLog()){
                    Log.d(TAG, "taichi event :" + list.toString());
                    Log.d(TAG, "taichi event :" + list.size());
                }

                // Each item goes to Adjust when it has a token, then to Firebase and/or Facebook
                // according to its platform list.
                for (int i = 0; i < list.size(); i++) {
                    TaichiEventItem taichiEventItem = list.get(i);

                    adjustGlobalTrack(taichiEventItem);

                    Bundle bundle = new Bundle();
                    // Every forwarded event reports its value in USD, whatever the item's source.
                    bundle.putString("currency", "USD");
                    bundle.putDouble("value", taichiEventItem.getValue());
                    List<String> platforms = taichiEventItem.getPlatform();
                    // Routing rules: a null or empty list, or one containing "firebase", goes to
                    // Firebase, and "facebook" goes to Facebook. For example,
                    // ["firebase","facebook"] reaches both. ["other"] reaches neither, although
                    // the Adjust token is still used.
                    if(platforms == null){
                        firebaseTrack(taichiEventItem.getEvent_name(), bundle);
                    }else{
                        if(platforms.contains("firebase") || platforms.isEmpty()){
                            firebaseTrack(taichiEventItem.getEvent_name(), bundle);
                        }
                        if(platforms.contains("facebook")){
                            facebookTrack(taichiEventItem.getEvent_name());
                        }
                    }
                }
                // Runs after every item has been forwarded and passes the same unmodified list.
                event.notifyListeners(listener -> listener.onSuccess(list));
            }

            @Override
            public void onError(Throwable e) {
                if(AppContext.getInstance().isEnableLog()) {
                    Log.e(TAG, "onError：" + e.toString());
                }
                // Errors are only logged and rebroadcast; nothing is forwarded to the analytics
                // platforms.
                event.notifyListeners(listener -> listener.onError(e));
            }
        });
    }

    private static void addAdListener(){
        // Registered only inside init's one-time path, so the revenue callback is added at most
        // once.
        DGAdMediationManager.INSTANCE.addAdRevenueListener(TaichiHelper::onAdRevenue);
    }

    /**
     * Public and callable directly. Calls made before init are ignored, and afterwards each
     * revenue amount is added to the Taichi core.
     */
    public static void onAdRevenue(DGAdInfo adInfo){
        if(!isInitialized()){
            return;
        }

        if(AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, String.format("onAdRevenue: network=%s type=%s revenue=%f", adInfo.getNetworkName(), adInfo.getAdType(), adInfo.getRevenue()));
        }
        GlobalTrack.INSTANCE.getTaichiCore().updateRevenue(adInfo.getRevenue());
    }

    private static void adjustGlobalTrack(TaichiEventItem taichiEventItem){
        // Exceptions are reported via recordException so that an Adjust failure does not stop
        // Firebase or Facebook forwarding for the same item.
        try {
            String token = taichiEventItem.getAdjust_token();
            if (!TextUtils.isEmpty(token)) {
                if(AppContext.getInstance().isEnableLog()) {
                    Log.d(TAG, "send taichi events to adjust with the token:" + token);
                }
                UnityAdjust.adjustTrackEvent(token);
            }
        }catch (Exception e){
            AppContext.recordException(e);
        }
    }

    private static void facebookTrack(String eventName){
        if(AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "send events to facebook:" + eventName);
        }
        // Sends only the event name with null parameters, unlike Firebase, which also gets
        // currency and value.
        UnityFB.logEvent(eventName, null);
    }

    private static void firebaseTrack(String eventName, Bundle params){
        if(AppContext.getInstance().isEnableLog()) {
            Log.d(TAG, "send events to firebase:" + eventName);
        }
        UnityFirebase.logEvent(eventName, params);
    }
}
