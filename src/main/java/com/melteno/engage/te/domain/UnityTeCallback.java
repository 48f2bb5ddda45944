package com.melteno.engage.te.domain;

/**
 * 接口回调
 */
public interface UnityTeCallback {
}
