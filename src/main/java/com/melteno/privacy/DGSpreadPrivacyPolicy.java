package com.melteno.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvitra.card.R;

/**
 * The full-screen page showing the privacy policy or the terms of service in a web view, with a top
 * bar holding the title and a close button. The URLs are the app's string resources.
 */
public class DGSpreadPrivacyPolicy {
    public static void showPrivacyPolicy(Activity activity) {
        if (activity != null) show(activity, com.melteno.privacy.R.string.consent_pp, activity.getString(R.string.privacy_policy));
    }

    public static void showTermsOfService(Activity activity) {
        if (activity != null) show(activity, com.melteno.privacy.R.string.consent_terms, activity.getString(com.melteno.privacy.R.string.terms_of_service));
    }

    private static void show(Activity activity, int title, String url) {
        Dialog dialog = new Dialog(activity, R.style.spread_dialog);
        dialog.setContentView(R.layout.spread_privacy_policy);
        ((TextView) dialog.findViewById(R.id.pp_title_textview)).setText(title);
        WebView webView = dialog.findViewById(R.id.ppWebView);
        // Links inside the page stay in the web view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.findViewById(R.id.pp_close_button).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
