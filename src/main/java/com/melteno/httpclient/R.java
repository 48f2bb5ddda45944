package com.melteno.httpclient;

public final class R {
  private R() {}
}
