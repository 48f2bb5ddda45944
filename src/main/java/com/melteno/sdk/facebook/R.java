package com.melteno.sdk.facebook;

public final class R {
    private R() {
    }
}
