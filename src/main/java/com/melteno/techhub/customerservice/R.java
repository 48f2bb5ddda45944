package com.melteno.techhub.customerservice;

public final class R {
    private R() {}
}
