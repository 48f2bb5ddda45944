package com.melteno.helper.toolkit;

public final class R {
  private R() {}
}
