package com.melteno.unityappsflyer;

public final class R {
    private R() {}
}
