// Stand-in for the game-show library's cloud-save listener; each answer is a JSON text.
package com.degoo.diguogameshow;

public interface MeltenoCloudListener {
    void onCloudAuth(String data);

    void onCloudPullData(String data);

    void onCloudPushData(String data);

    void onCloudPullDeviceData(String data);

    void onCloudPushDeviceData(String data);

    void onCloudDeleteAccount(String data);

    void onCloudCancelDeleteAccount(String data);

    void onCloudGetAccountStatus(String data);
}
