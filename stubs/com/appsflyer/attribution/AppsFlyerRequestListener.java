// Stand-in for the AppsFlyer SDK's request result listener (com.appsflyer.attribution.AppsFlyerRequestListener).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
