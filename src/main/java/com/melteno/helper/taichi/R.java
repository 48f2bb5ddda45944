package com.melteno.helper.taichi;

public final class R {
  private R() {}
}
