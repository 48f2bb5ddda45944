package com.melteno.admob.pangleadapter;

public final class R {
    private R(){}
}
