/*
 * Tests PrivacyManager's consent flow under Robolectric: the manual consent dialog and its links,
 * stored GDPR consent values, the needConsent decision and the CMP form. The manager is a
 * process-wide singleton, so start rebuilds the app context and activity, gives DGPrivacyUtils
 * that activity and clears the manager's dgCMP field by reflection before each test.
 * setManualControl rewrites the package meta-data that changes the needConsent result, and dialogs
 * are driven through their buttons and clickable spans.
 */
package com.melteno.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.privacy.tools.DGPrivacyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    private Activity activity;
    /**
     * Shared by every test, so listeners a test adds are removed at its end and the CMP is cleared
     * in start.
     */
    private final PrivacyManager manager = PrivacyManager.getInstance();

    @Before
    public void setUp() throws Exception {
        start(false);
    }

    /** A fresh process: the app's debug flag, the game's activity, and no CMP yet. */
    private void start(boolean debug) throws Exception {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), debug, false, null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DGPrivacyUtils gets the new activity before any consent value is read or stored.
        DGPrivacyUtils.setContext(activity);
        Field cmp = PrivacyManager.class.getDeclaredField("dgCMP");
        cmp.setAccessible(true);
        // Nulling dgCMP undoes any initCMP from an earlier test.
        cmp.set(manager, null);
    }

    private void setManualControl(boolean on) {
        // A new Bundle replaces the whole meta-data, so only the manual-control flag remains in
        // it.
        Bundle metaData = new Bundle();
        metaData.putBoolean(DgCMP.CMP_MANUAL_CONTROL, on);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    @Test
    public void okInConsentDialogStoresGrantAndTellsEveryListener() {
        setManualControl(true);
        List<String> heard = new ArrayList<>();
        DGAdConsentDialog.Listener first = listener(heard, "first"), second = listener(heard, "second");
        manager.addConsentDialogListener(first);
        manager.addConsentDialogListener(second);

        manager.showConsent(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // -1 is the stored value before the user answers.
        assertEquals(-1, DGPrivacyUtils.getGDPRConsent());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains posted work so dismissal and listener callbacks have run before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals(1, DGPrivacyUtils.getGDPRConsent());
        // Both listeners hear consent true, in the order they were added.
        assertEquals(List.of("first:true", "second:true"), heard);
        manager.removeConsentDialogListener(first);
        manager.removeConsentDialogListener(second);
    }

    private static DGAdConsentDialog.Listener listener(List<String> heard, String name) {
        return new DGAdConsentDialog.Listener() {
            @Override
            public void onDismissWithConsent(boolean consent) {
                heard.add(name + ":" + consent);
            }

            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
                heard.add(name + ":" + urlType);
            }
        };
    }

    @Test
    public void linksOpenPolicyAndTermsPagesWhichCloseWithTheirButton() {
        manager.showConsent(activity);
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content_text);
        // The consent text carries exactly two links: the first opens the privacy policy, the
        // second the terms of service.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(text);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(com.evvitra.card.R.id.pp_title_textview)).getText().toString());
        WebView web = policy.findViewById(com.evvitra.card.R.id.ppWebView);
        // The policy WebView loads the URL held in the privacy_policy string resource; the terms
        // link below uses terms_of_service.
        assertEquals(activity.getString(com.evvitra.card.R.string.privacy_policy), shadowOf(web).getLastLoadedUrl());
        policy.findViewById(com.evvitra.card.R.id.pp_close_button).performClick();
        assertFalse(policy.isShowing());

        links[1].onClick(text);
        WebView terms = ShadowDialog.getLatestDialog().findViewById(com.evvitra.card.R.id.ppWebView);
        assertEquals(activity.getString(R.string.terms_of_service), shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void revokeConsentStoresMinusOne() {
        manager.grantConsent();
        manager.revokeConsent();
        // Revoking stores -1, the same value as never having answered.
        assertEquals(-1, DGPrivacyUtils.getGDPRConsent());
    }

    @Test
    public void needConsentFollowsManualControlS3FlagCountryAndStoredConsent() {
        // A lowercase "us" still counts as the US, as the manual-control check below shows.
        DGPrivacyUtils.setCountryCode("us");
        assertFalse("no manual control and no CMP yet", manager.needConsent());

        setManualControl(true);
        assertTrue("US, never asked", manager.needConsent());
        DGPrivacyUtils.setCountryCode("DE");
        assertFalse("S3 not answered: only the US is asked", manager.needConsent());

        // Once the looper runs, this initCMP call leaves a CMP state under which a DE user needs
        // consent until it is granted.
        manager.initCMP(activity, false, 1);
        ShadowLooper.idleMainLooper();
        assertTrue("S3 without CMP: an EEA user is asked", manager.needConsent());
        manager.grantConsent();
        assertFalse(manager.needConsent());

        // With manual control off and consent revoked, the CMP set up above still makes the DE
        // user need consent.
        setManualControl(false);
        manager.revokeConsent();
        assertTrue(manager.needConsent());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void initCmpShowsFormToEeaUserOnceAndNotAgainAfterConsent() throws Exception {
        // The fr-rFR qualifier gives a French locale, which this test expects initCMP to treat as
        // an EEA user.
        List<String> cmp = new ArrayList<>();
        manager.initCMP(activity, true, 2);
        // The listener is set after initCMP yet still hears the show event, because the form
        // appears only when the looper is drained below.
        manager.setCMPListener(new DgCMP.CMPListener() {
            @Override
            public void onCMPShow(boolean first) {
                cmp.add("show:" + first);
            }

            @Override
            public void onCMPDismiss(boolean consents) {
                cmp.add("dismiss:" + consents);
            }
        });
        ShadowLooper.idleMainLooper();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The first showing reports true, and accepting the form reports consent and stores 1.
        assertEquals(List.of("show:true", "dismiss:true"), cmp);
        assertEquals(1, DGPrivacyUtils.getGDPRConsent());

        assertFalse(manager.needConsent());

        // Counts dialogs shown so far so the second initCMP can be checked to add none.
        int shown = ShadowDialog.getShownDialogs().size();
        start(true); // privacy debug: the EEA by debug geography
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
        // Same initCMP with debug on and a fixed ANDROID_ID; the consent stored in the first pass
        // keeps the form from showing again.
        manager.initCMP(activity, true, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
