// Stand-in for the game-show library's helper delegate: what the helper asks of the app.
package com.degoo.diguogameshow;

public interface FGHelperDelegate {
    String getAdjustId();
}
