package com.melteno.admob.admobadapter;

public final class R {
    private R(){}
}
