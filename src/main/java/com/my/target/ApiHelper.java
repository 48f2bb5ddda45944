/*
 * Static helpers that each forward one setting to the given view: a WebView render-process client,
 * an audio-focus value, or gesture-exclusion rectangles; they keep no state.
 */
package com.my.target;

import android.graphics.Rect;
import android.webkit.WebViewRenderProcessClient;

import com.unity3d.services.ads.video.VideoPlayerView;
import com.vungle.warren.ui.view.VungleBannerView;

import io.bidmachine.media3.ui.DefaultTimeBar;

import java.util.List;

public final class ApiHelper {

    public static void setWebViewRenderProcessClient(VungleBannerView vungleBannerView, WebViewRenderProcessClient webViewRenderProcessClient) {
        vungleBannerView.setWebViewRenderProcessClient(webViewRenderProcessClient);
    }

    /**
     * audioFocus is passed on unchanged, with no range check here.
     */
    public static void setAudioFocusRequest(VideoPlayerView videoPlayerView, int audioFocus) {
        videoPlayerView.setAudioFocusRequest(audioFocus);
    }

    /**
     * The list is handed over as given, with no copy or null check here.
     */
    public static void setSystemGestureExclusionRects(DefaultTimeBar defaultTimeBar, List<Rect> list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }
}
