package com.melteno.gameEngineIap;

public final class R {
    private R() {}
}
