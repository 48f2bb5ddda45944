// Stand-in for the AppsFlyer SDK's cross-promotion helper (com.appsflyer.share.CrossPromotionHelper):
// records the impression or click through android.util.Log; a click opens the promoted app's store page.
package com.appsflyer.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.Map;

public class CrossPromotionHelper {
    private static final String TAG = "AppsFlyer";

    public static void logCrossPromoteImpression(Context context, String appId, String campaign, Map<String, String> params) {
        Log.i(TAG, "crossPromoteImpression " + appId + " " + campaign + " " + params);
    }

    public static void logAndOpenStore(Context context, String appId, String campaign, Map<String, String> params) {
        Log.i(TAG, "crossPromoteClick " + appId + " " + campaign + " " + params);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no store for " + appId);
        }
    }
}
