/*
 * Runs the consent flow for one activity. initCMP stores the S3 flag and the reject limit, builds
 * request parameters, may reset stored UMP consent, then asks UMP for a consent info update. Only
 * a successful update with a form available loads the form; every other outcome, and the form load
 * itself, goes to tryShowAdPrivacy, which shows the in-house dialog or, when isS3OpenCMP is set,
 * the loaded UMP form or the US-only in-house dialog. The reject count and first-show flag live in
 * the default SharedPreferences, where consent is also judged from the IABTCF keys.
 */
package com.melteno.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.melteno.privacy.tools.DGPrivacySetting;
import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.privacy.tools.DgPrivacyLog;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DgCMP {
    /**
     * Null until initCMP runs; tryShowCMP returns early while it is null.
     */
    private ConsentInformation consentInformation;

    private boolean isS3OpenCMP;

    /**
     * Upper bound for the stored reject count; the check uses <=, so a value of 2 allows resets
     * while the count is 0, 1 or 2.
     */
    private int cmpShowTimes;
    /**
     * Assigned in initCMP; the reject-count and first-show helpers read it, so they only work
     * after initCMP.
     */
    SharedPreferences sharedPreferences;
    /**
     * Non-null only when the form loaded while consent status was REQUIRED; tryShowCMP then shows
     * it instead of the in-house dialog.
     */
    private ConsentForm consentForm;
    public static final String TAG = "DGPrivacy-DgCMP";

    private CMPListener cmpListener;

    private static final String CMP_REJECT_TIMES = "cmp_reject_times";

    private static final String CMP_IS_FIRST_SHOW = "cmp_is_first_show";


    /**
     * Metadata key read with a default of false; when true, showConsent here shows nothing and
     * leaves the dialog to the game.
     */
    public static final String CMP_MANUAL_CONTROL = "cmp_manual_control";

    /**
     * Both fields must be set before the private initCMP, because isCanShowCMP reads cmpShowTimes
     * and every callback path ends in tryShowAdPrivacy, which reads isS3OpenCMP.
     */
    public void initCMP(Activity activity, boolean isS3OpenCMP, int cmpShowTimes) {
        this.isS3OpenCMP = isS3OpenCMP;
        this.cmpShowTimes = cmpShowTimes;
        initCMP(activity);
    }

    private void initCMP(Activity activity) {
        ConsentRequestParameters params;
        if (DGPrivacySetting.getInstance().isDebug()) {
            // In debug mode the configured geography is forced and this device's hashed id is
            // registered as a UMP test device.
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(DGPrivacySetting.getInstance().getDebugGeography())
                    .addTestDeviceHashedId(getTestDeviceHashedId(activity)).build();
            params = new ConsentRequestParameters.Builder()
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            // Set tag for under age of consent. Here false means users are not under age
            // of consent.
            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Must be set before isCanShowCMP below, which reads the reject count from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        //用户尚未同意 CMP 且拒绝次数未超过设置的 CMP 提示次数时 , 重置同意信息以便再次展示 CMP
        if (isCanShowCMP(activity)) {
            // Runs before requestConsentInfoUpdate so the update starts from a cleared consent
            // state and can offer the form again.
            consentInformation.reset();
        }

        consentInformation.requestConsentInfoUpdate(
                activity, params,
                () -> {
                    DgPrivacyLog.INSTANCE.e(TAG,"google回调成功");
                    if (consentInformation.isConsentFormAvailable()) {
                        DgPrivacyLog.INSTANCE.e(TAG,"可以展示CMP");
                        loadConsentForm(activity);
                        return;
                    } else {
                        DgPrivacyLog.INSTANCE.e(TAG,"不能展示CMP");
                        tryShowAdPrivacy(activity);
                    }
                }, error -> {
                    // A failed update still reaches tryShowAdPrivacy, so the in-house path can run
                    // without UMP.
                    tryShowAdPrivacy(activity);
                    DgPrivacyLog.INSTANCE.e(TAG, String.format("onConsentInfoUpdateFailure:%s", "code : " + error.getErrorCode() + " msg : " + error.getMessage()));
                });
    }

    private void loadConsentForm(Activity activity) {
        UserMessagingPlatform.loadConsentForm(
                activity,
                consentForm -> {
                    // The form is kept only if consent is still REQUIRED; otherwise consentForm
                    // stays null and tryShowCMP falls back to the US check.
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        this.consentForm = consentForm;
                    }
                    DgPrivacyLog.INSTANCE.e(TAG,"CMP load consent success");
                    tryShowAdPrivacy(activity);

                }, error -> {
                    tryShowAdPrivacy(activity);
                    DgPrivacyLog.INSTANCE.e(TAG, String.format("onConsentInfoUpdateFailure:%s", "code : " + error.getErrorCode() + " msg : " + error.getMessage()));
                }
        );
    }

    /**
     * Common end point of every UMP callback: without the S3 flag the in-house dialog is tried,
     * with it the UMP form is preferred.
     */
    private void tryShowAdPrivacy(Activity activity) {
        if(!isS3OpenCMP()){
            showConsent(activity);
        } else {
            tryShowCMP(activity);
        }
    }

    /**
     * Example: with cmpShowTimes 3, a stored count of 3 and no IABTCF consent gives true; a count
     * of 4, or any recorded consent, gives false.
     */
    private boolean isCanShowCMP(Context context) {
        int rejectTimes = getCMPRejectTimes();
        return rejectTimes <= cmpShowTimes && !isConsents(context);
    }


    /**
     * Read, add one, write back; apply() saves asynchronously.
     */
    private void addCMPRejectTimes() {
        int times = sharedPreferences.getInt(CMP_REJECT_TIMES, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CMP_REJECT_TIMES, times + 1);
        editor.apply();
    }

    private int getCMPRejectTimes() {
        return sharedPreferences.getInt(CMP_REJECT_TIMES, 0);
    }

    /**
     * Clears the flag that getCMPIsFirstShow reads with a default of true.
     */
    private void setCMPIsShow() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CMP_IS_FIRST_SHOW, false);
        editor.apply();
    }

    private boolean getCMPIsFirstShow() {
        return sharedPreferences.getBoolean(CMP_IS_FIRST_SHOW, true);
    }

    /**
     * Only showGoogleUMP uses the listener, so it must be set before the form is shown to get both
     * callbacks.
     */
    public void setCMPListener(CMPListener cmpListener) {
        this.cmpListener = cmpListener;
    }

    public interface CMPListener {
        /**
         * cmp 展示的回调方法 , 展示 cmp 的时候回调一次
         * @param cmpIsFirstShow 第一次展示 , 之前没有展示过 cmp 为 true , 否则为 false
         */
        void onCMPShow(boolean cmpIsFirstShow);

        /**
         *  cmp 隐藏的时候调用回调一次
         * @param isConsents true 表示同意 cmp , false 表示不同意
         */
        void onCMPDismiss(boolean isConsents);
    }

    public boolean isS3OpenCMP() {
        return isS3OpenCMP;
    }

    private void tryShowCMP(Activity activity) {

        if (consentInformation == null) {
            return;
        }

        if (consentForm != null) {
            showGoogleUMP(activity, consentForm);
            return;
        }

        //没有 UMP 表单时仅在US展示自家隐私弹窗
        if (!"US".equals(DGPrivacyUtils.getCountryCode())) return;

        // Reached only with no stored UMP form and a US country code.
        showConsent(activity);
    }

    private void showConsent(Activity activity) {
        //配置了 cmp_manual_control 时由游戏开发者自行控制弹窗
        boolean manualControl = DGPrivacyUtils.getMetaDataBoolean(DGPrivacyUtils.getContext(), CMP_MANUAL_CONTROL,false);
        if (manualControl) {
            DgPrivacyLog.INSTANCE.e(TAG,"自家隐私手动控制");
            return;
        }

        // Final gate: the dialog appears only when DGPrivacyUtils.needConsent() agrees.
        if (DGPrivacyUtils.needConsent()) {
            PrivacyManager.getInstance().showConsent(activity);
        }
    }


    /**
     * Reads the preferences fresh from the context rather than the field, so values UMP has just
     * written are seen.
     */
    private boolean isConsents(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        //如果没有设置过或者拒绝了，都为拒绝
        return isPurposeConsents(sharedPreferences) || isVendorConsents(sharedPreferences);
    }


    private boolean isPurposeConsents(SharedPreferences sharedPreferences){
        String cmpPurposeConsents = sharedPreferences.getString("IABTCF_PurposeConsents", "");
        // Example: "0" or "" counts as no consent; any other non-empty string counts as consent.
        return !TextUtils.isEmpty(cmpPurposeConsents) && !cmpPurposeConsents.equals("0");
    }

    private boolean isVendorConsents(SharedPreferences sharedPreferences){
        String cmpVendorConsents = sharedPreferences.getString("IABTCF_VendorConsents", "");
        return !TextUtils.isEmpty(cmpVendorConsents) && !cmpVendorConsents.equals("0");
    }


    /**
     * onCMPShow gets the first-show flag before setCMPIsShow clears it, so only the first display
     * reports true.
     */
    private void showGoogleUMP(Activity activity, ConsentForm consentForm) {
        if (consentForm == null) {
            return;
        }

        if (cmpListener != null) {
            cmpListener.onCMPShow(getCMPIsFirstShow());
        }
        setCMPIsShow();
        // The callback runs when the form is dismissed, with formError set if showing failed.
        consentForm.show(activity, formError -> {
            DgPrivacyLog.INSTANCE.d(TAG,"Cmp是否同意: " + isConsents(activity));

            if (cmpListener != null) {
                cmpListener.onCMPDismiss(isConsents(activity));
            }

            // Each dismissal without IABTCF consent adds one to the count that isCanShowCMP
            // compares with cmpShowTimes.
            if (!isConsents(activity)) {
                addCMPRejectTimes();
            }


            // Called on every dismissal, whatever the user chose or whether an error occurred.
            PrivacyManager.getInstance().grantConsent();

            if (formError != null) {
                DgPrivacyLog.INSTANCE.e(TAG,"cmp formError : " + formError.getMessage());
            }
        });
    }

    /**
     * MD5 of ANDROID_ID as uppercase hex; returns an empty string if MD5 is not available.
     */
    private String getTestDeviceHashedId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String hashId = "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sBuilder = new StringBuilder();

            for (byte aDigest : digest) {
                // Or-ing 0x100 forces three hex digits and substring(1, 3) keeps the last two, so
                // byte 0x0A becomes "10a" and then "0a", keeping the leading zero.
                sBuilder.append(Integer.toHexString((aDigest & 0xFF) | 0x100).substring(1, 3));
            }
            hashId = sBuilder.toString();
            hashId = hashId.toUpperCase();
        } catch (NoSuchAlgorithmException ignored) {

        }
        return hashId;
    }
}
