/*
 * Prepares the ads SDK in three steps. It writes a privacy string, chosen by the consent flag,
 * into the activity's private preferences. It then requests SDK initialization through
 * AppContext.async. When test ads are enabled, it registers this device as a test device. The
 * preference is written before initialization is requested.
 */
package com.melteno.admob.admobadapter

import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.melteno.common.AppContext
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.util.Locale

object AdmobHelper {
    fun initAdmob (context: Context, consent : Boolean){

        // The cast throws ClassCastException unless the context is an Activity, because
        // getPreferences is scoped to an activity.
        val activity = context as Activity

        //Sets the USPrivacy string on the activity's preferences.
        val preferences = activity.getPreferences(Context.MODE_PRIVATE)

        val editor = preferences.edit()
        if (consent) {
            editor.putString("IABUSPrivacy_String", "1YNN");
        } else {
            editor.putString("IABUSPrivacy_String", "1YYN");
        }
        // apply writes to disk asynchronously, but the in-memory preferences are updated right
        // away.
        editor.apply()

        try {
            AppContext.async {
                MobileAds.initialize(activity) {
                    DGAdLog.d("AdmobHelper", "MobileAds onInitializationComplete")
                }
            }
        } catch (e:Exception){
            DGAdLog.d("AdmobHelper", "MobileAds initialize fail")
        }

        if (DataTransferStation.isTestAdEnabled()){

            val deviceId = Settings.Secure.getString( activity.contentResolver,  Settings.Secure.ANDROID_ID)
            // The test device id is the uppercase MD5 hex of ANDROID_ID. If md5 returns null, no
            // request configuration is set.
            val hashedAndroidId = DGAdUtil.md5(deviceId)?.uppercase(Locale.getDefault())
            if (hashedAndroidId != null) {
                val testDeviceIds = listOf(hashedAndroidId)
                val configuration = RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build()
                MobileAds.setRequestConfiguration(configuration)
            }

        }
    }


}
