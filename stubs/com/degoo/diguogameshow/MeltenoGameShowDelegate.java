// Stand-in for the game-show library's delegate interface: what its house ads tell the app.
package com.degoo.diguogameshow;

public interface MeltenoGameShowDelegate {
    boolean shouldDisplayInterstitial();

    void didDisplayInterstitial(String tag, FGAppItem appItem);

    void didCloseInterstitial();

    void didClickInterstitial(String tag, FGAppItem appItem);

    void didDisplayStartInterstitial(String tag);

    void didClickStartInterstitial(String tag);

    void didDisplayStickee(String tag);

    void didClickStickee(String tag);

    void didDisplayBanner(String tag, FGAppItem appItem);

    void didHideBanner(String tag);

    void didClickBanner(String tag, FGAppItem appItem);

    void didDisplayNative(String tag);

    void didClickNative(String tag);

    void didHideNative(String tag);

    boolean shouldDisplayMore();

    void didRefreshMore(long currentCount, long targetCount);

    void didDisplayMore(String tag);
}
