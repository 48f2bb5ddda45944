// Stand-in for the game-show library's house-ad item (one of the maker's own apps it promotes).
package com.degoo.diguogameshow;

public class FGAppItem {
    public final String adjust_tracker;
    public final String adjust_creative;

    FGAppItem(String adjustTracker, String adjustCreative) {
        adjust_tracker = adjustTracker;
        adjust_creative = adjustCreative;
    }
}
