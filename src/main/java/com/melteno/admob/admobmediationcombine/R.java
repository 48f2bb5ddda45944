package com.melteno.admob.admobmediationcombine;

public final class R {
    private R(){}
}
