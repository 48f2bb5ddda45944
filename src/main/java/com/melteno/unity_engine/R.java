package com.melteno.unity_engine;

public final class R {
    private R() {}
}
