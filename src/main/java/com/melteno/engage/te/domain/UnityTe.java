/*
 * Holds one lazily created, process-wide instance that stores an IUnityTe implementation and a
 * UnityTeCallback through plain setters and getters. Both stay null until set, and
 * test_call_from_jni returns early while no implementation is set.
 */
package com.melteno.engage.te.domain;

/**
 * 提供给外部使用的接口可扩展类
 */
public class UnityTe {

    private static UnityTe INSTANCE;
    private IUnityTe impl;
    private UnityTeCallback callback;

    public static synchronized UnityTe getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UnityTe();
        }
        return INSTANCE;
    }

    public void setImpl(IUnityTe impl) {
        this.impl = impl;
    }

    public void setCallback(UnityTeCallback callback) {
        this.callback = callback;
    }

    public IUnityTe getImpl() {
        return impl;
    }

    public UnityTeCallback getCallback() {
        return callback;
    }

    public static void test_call_from_jni() {
        if (UnityTe.getInstance().getImpl() == null) {
            return;
        }
        UnityTe.getInstance().getCallback();
    }
}
