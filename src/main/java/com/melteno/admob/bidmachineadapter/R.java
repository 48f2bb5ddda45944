package com.melteno.admob.bidmachineadapter;

public final class R {
    private R(){}
}
