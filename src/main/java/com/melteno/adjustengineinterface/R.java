package com.melteno.adjustengineinterface;

public final class R {
    private R(){}
}
