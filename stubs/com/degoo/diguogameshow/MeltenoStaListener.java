// Stand-in for the game-show library's statistics listener.
package com.degoo.diguogameshow;

public interface MeltenoStaListener {
    void onNetworkInfo(String data);

    void onIP(String ip, String country, boolean isSuccess);
}
