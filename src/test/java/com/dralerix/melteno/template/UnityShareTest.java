/*
 * Checks three UnityShare paths under Robolectric, with AppContext created from the test
 * application. Sharing a file opens a chooser, and the user's pick is reported through
 * sUnityShareCallback. A social link opens the app URI when one resolves and the web URL
 * otherwise. Before API 29, a video is copied into a folder named after the app label, recorded in
 * MediaStore by its path and scanned.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UnityShareTest {
    private Activity activity;

    /** MediaStore before API 29: a row names its file in DATA, which Robolectric's own provider refuses. */
    public static class MediaStoreBefore29 extends ContentProvider {
        /**
         * Keeps every inserted row in order, so the test can read the DATA column back; the
         * returned URI ends in the row's 1-based index.
         */
        final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
        /**
         * The other operations do nothing: query returns no cursor, and delete and update report
         * zero rows.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, null));
        // Each test reads the activities UnityShare started back from this activity's shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void shareViaOsOffersTheFileAndThePickIsReported() throws Exception {
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        List<Boolean> results = new ArrayList<>();
        // Collects each boolean the share callback reports; the test expects exactly one true.
        UnityShare.sUnityShareCallback = results::add;

        UnityShare.shareViaOS("Hi", "Look", shot.getPath());
        // Runs what shareViaOS posted to the main looper, so the chooser has been started before
        // it is read.
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi\n\rLook", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under that provider authority, with the shared file's name
        // as its last segment.
        assertEquals("com.evvitra.card.provider", uri.getAuthority());
        assertEquals("shot.png", uri.getLastPathSegment());

        // The user picks a target: the chooser fires the pending broadcast to UnityShare.
        PendingIntent.getBroadcast(activity, 0, new Intent(activity, UnityShare.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        // The broadcast is delivered on the main looper, so the looper has to be idled before
        // results holds the reported true.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), results);
    }

    @Test
    public void openSocialLinkFallsBackToTheWebUrl() {
        // With checkActivities on, starting an intent that nothing resolves throws, so only
        // intents given a ResolveInfo can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/game"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());

        // Only the web intent resolves at this point, so the fb link falls back to the URL.
        UnityShare.openSocialLink("fb://page/42", "https://example.org/game");
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/42"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
        // Once the app URI resolves too, it is opened instead of the web URL.
        UnityShare.openSocialLink("fb://page/42", "https://example.org/game");
        assertEquals(app.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void videoMovedToSharedStorageBeforeApi29IsTheRowsDataAndIsScanned() throws Exception {
        File video = new File(activity.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        MediaStoreBefore29 mediaStore = new MediaStoreBefore29();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-29 branch; the finally restores the real SDK level so later tests are
        // unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            UnityShare.shareVideoViaAlbum(video.getPath(), "My clip");
            ShadowLooper.idleMainLooper();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Expected destination: the external storage root, then the app label as the folder name,
        // then the original file name.
        String moved = Environment.getExternalStorageDirectory() + "/" + UnityShare.getAppLable(activity) + "/clip.mp4";
        assertTrue(new File(moved).isFile());
        assertEquals(moved, mediaStore.rows.get(0).getAsString(MediaStore.Video.Media.DATA));
        // The moved file's path is the only path handed to the media scanner.
        assertEquals(Set.of(moved), ShadowMediaScannerConnection.getSavedPaths());
    }
}
