package com.melteno.appsflyer;

public final class R {
	private R() {}
}
