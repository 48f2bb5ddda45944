/*
 * Builds the consent dialog's body as a spannable string in which the privacy and terms labels
 * carry click spans, and each span calls the Listener with its UrlType instead of opening a page.
 * It shows the body in an alert dialog whose only button reports consent, so opening the pages is
 * left to the listener.
 */
package com.melteno.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The in-house consent dialog: title, text with links to the privacy policy and the terms, and an OK
 * button that gives consent. It cannot be cancelled.
 */
public class DGAdConsentDialog {
    public enum UrlType {
        Privacy, Terms
    }

    public interface Listener {
        void onDismissWithConsent(boolean consent);

        void onClickUrl(UrlType urlType);
    }

    /**
     * onDismissWithConsent is called only with true, when OK is pressed; no path here passes
     * false.
     */
    public static void showConsent(Context context, Listener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.consent, null);
        // Example body: the consent text, a blank line, the privacy label, three spaces, then the
        // terms label.
        SpannableStringBuilder text = new SpannableStringBuilder(context.getString(R.string.consent_text)).append("\n\n");
        appendLink(text, context.getString(R.string.consent_pp), () -> listener.onClickUrl(UrlType.Privacy));
        text.append("   ");
        appendLink(text, context.getString(R.string.consent_terms), () -> listener.onClickUrl(UrlType.Terms));
        TextView content = view.findViewById(R.id.content_text);
        content.setText(text);
        // Without LinkMovementMethod, the TextView would not pass taps on to the click spans.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(context, R.style.consent_dialog)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_ok, (dialog, which) -> listener.onDismissWithConsent(true))
                .show();
    }

    private static void appendLink(SpannableStringBuilder text, String label, Runnable onClick) {
        int start = text.length();
        // The span covers exactly the label just appended, from the old length to the new one;
        // EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the spaces, out of the link.
        text.append(label).setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
