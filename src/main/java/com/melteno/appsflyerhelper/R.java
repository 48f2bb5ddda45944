package com.melteno.appsflyerhelper;

public final class R {
	private R() {}
}
