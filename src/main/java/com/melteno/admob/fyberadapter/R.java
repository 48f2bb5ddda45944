package com.melteno.admob.fyberadapter;

public final class R {
    private R(){}
}
