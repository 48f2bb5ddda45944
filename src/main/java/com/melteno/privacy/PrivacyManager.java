/*
 * Process-wide singleton, created lazily through a holder class, that coordinates the consent
 * helpers. initCMP creates one DgCMP, and needConsent combines the manual-control metadata flag,
 * whether that DgCMP exists and its S3 flag, the country code and stored GDPR consent.
 * grantConsent and revokeConsent store 1 or -1 through DGPrivacyUtils. showConsent shows the
 * in-house dialog, stores the user's choice and forwards it to listeners registered on the shared
 * event.
 */
package com.melteno.privacy;

import android.app.Activity;
import android.content.Context;

import com.melteno.common.Event;
import com.melteno.privacy.tools.DGPrivacySetting;
import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.privacy.tools.DgPrivacyLog;

/**
 隐私管理器

 @constructor 单例对象 , 请通过调用 getInstance() 获取实例
 */

public class PrivacyManager {
    private static final String TAG = "DGPrivacy-PrivacyManager";
    /**
     * Null until the first initCMP; setCMPListener does nothing while it is null, so initCMP must
     * come first.
     */
    private DgCMP dgCMP;

    private PrivacyManager() {}

    public static PrivacyManager getInstance() {
        return PrivacyManagerHolder.INSTANCE;
    }

    private static class PrivacyManagerHolder {
        /**
         * Class initialization builds the single instance on the first getInstance call.
         */
        private static final PrivacyManager INSTANCE = new PrivacyManager();
    }

    /**
     * 初始化 CMP , 只初始化一次
     */
    public void initCMP(Activity activity, boolean isS3OpenCMP, int cmpShowTimes) {
        // Later calls, even with other arguments, are ignored, so the first flag and limit stay in
        // force.
        if (dgCMP == null) {
            dgCMP = new DgCMP();
            DgPrivacyLog.INSTANCE.d(TAG,"开始初始化CMP" + " isS3OpenCMP: " + isS3OpenCMP + " cmpShowTimes: " + cmpShowTimes);
            DgPrivacyLog.INSTANCE.d(TAG,"sdk version : 1.1.1");
            dgCMP.initCMP(activity, isS3OpenCMP, cmpShowTimes);
        }
    }

    /**
     * 1. 没有配置 cmp_manual_control : CMP 未初始化时不弹窗 , 否则在 S3 未开启 CMP 且需要授权时弹窗
     * 2. 配置了 cmp_manual_control 且为 true :
     *    2.1 CMP 已初始化且 S3 开启 CMP , 或 CMP 未初始化时 , 仅在 US 且尚未记录同意状态时弹窗
     *    2.2 CMP 已初始化且 S3 未开启 CMP 时 , 以 DGPrivacyUtils.needConsent() 为准
     *
     * @return true 要弹窗 ,   false 则不要弹窗
     */
    public boolean needConsent() {
        Context context = DGPrivacyUtils.getContext();
        boolean manualControl = DGPrivacyUtils.getMetaDataBoolean(context, DgCMP.CMP_MANUAL_CONTROL,false);

        if (!manualControl) {
            DgPrivacyLog.INSTANCE.d(TAG,"应用层不再控制隐私协议");
            if (PrivacyManagerHolder.INSTANCE.dgCMP == null) {
                return false;
            }
            // With the S3 flag set the UMP flow owns the dialog, so this path never asks for the
            // in-house one.
            return !PrivacyManagerHolder.INSTANCE.dgCMP.isS3OpenCMP() && DGPrivacyUtils.needConsent();
        }

        DgPrivacyLog.INSTANCE.d(TAG,"应用层需要控制隐私协议");
        if (PrivacyManagerHolder.INSTANCE.dgCMP != null) {
            DgPrivacyLog.INSTANCE.d(TAG,"S3回调成功, 当前国家: " + DGPrivacyUtils.getCountryCode());
            // Example: with the S3 flag, country "us" and stored consent -1 this returns true;
            // once grantConsent stores 1 it returns false.
            return PrivacyManagerHolder.INSTANCE.dgCMP.isS3OpenCMP() ? (DGPrivacyUtils.getCountryCode().equalsIgnoreCase("US") && DGPrivacyUtils.getGDPRConsent() == -1) : DGPrivacyUtils.needConsent();
        } else {
            DgPrivacyLog.INSTANCE.d(TAG,"S3未回调成功, 当前国家: " + DGPrivacyUtils.getCountryCode());
            return DGPrivacyUtils.getCountryCode().equalsIgnoreCase("US") && DGPrivacyUtils.getGDPRConsent() == -1;
        }
    }

    /**
     * 设置用户同意信息
     */
    public void grantConsent() {
        DGPrivacyUtils.setGDPRConsent(1);
    }


    /**
     * 设置用户不同意信息
     */
    public void revokeConsent() {
        DGPrivacyUtils.setGDPRConsent(-1);
    }


    /**
     * Listeners added here receive every dialog result, including the fallback true sent when
     * showing fails.
     */
    private final Event<DGAdConsentDialog.Listener> event = new Event<>();

    public void addConsentDialogListener(DGAdConsentDialog.Listener listener) {
        this.event.addListener(listener);
    }

    public void removeConsentDialogListener(DGAdConsentDialog.Listener listener) {
        this.event.removeListener(listener);
    }



    /**
     * @see DGAdConsentDialog#showConsent(Context, DGAdConsentDialog.Listener)
     */
    public void showConsent(final Context context) {
        try {
            DgPrivacyLog.INSTANCE.e(TAG,"开始显示自家授权");
            boolean manualControl = DGPrivacyUtils.getMetaDataBoolean(DGPrivacyUtils.getContext(),DgCMP.CMP_MANUAL_CONTROL,false);

            DGAdConsentDialog.showConsent(context, new DGAdConsentDialog.Listener() {
                @Override
                public void onDismissWithConsent(boolean consent) {
                    // The choice is stored before listeners run, so they see the updated consent
                    // value.
                    if (consent) {
                        grantConsent();
                    } else {
                        revokeConsent();
                    }

                    event.notifyListeners(listener -> listener.onDismissWithConsent(consent));


                }

                @Override
                public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
                    // Privacy opens the privacy policy; any other url type opens the terms of
                    // service.
                    if (urlType.equals(DGAdConsentDialog.UrlType.Privacy)) {
                        DGSpreadPrivacyPolicy.showPrivacyPolicy(DGPrivacyUtils.getActivity());
                    } else {
                        DGSpreadPrivacyPolicy.showTermsOfService(DGPrivacyUtils.getActivity());
                    }
                }
            });

            // Without manual control, consent is stored as given right after the dialog is shown,
            // before the user answers.
            if (!manualControl){
                //自家隐私直接同意
                grantConsent();
            }

        } catch (Exception e) {
            // If showing fails, listeners are told consent was given, but nothing is stored.
            if (DGPrivacySetting.getInstance().isDebug()) {
                e.printStackTrace();
            }
            event.notifyListeners(listener -> listener.onDismissWithConsent(true));
        }
    }

    public void setCMPListener(DgCMP.CMPListener cmpListener) {
        // Ignored before initCMP, because there is no DgCMP to hold the listener.
        if (dgCMP == null) {
            return;
        }
        dgCMP.setCMPListener(cmpListener);
    }

}
