package com.melteno.admob.mintegraladapter;

public final class R {
    private R(){}
}
