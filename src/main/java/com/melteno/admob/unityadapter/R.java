package com.melteno.admob.unityadapter;

public final class R {
    private R(){}
}
