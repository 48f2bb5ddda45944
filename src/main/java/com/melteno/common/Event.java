package com.melteno.common;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener list. Each listener is held once; notifyListeners calls them in the order added, on the
 * caller's thread, and listeners may add or remove listeners meanwhile.
 */
public class Event<T> {
    public interface Notifier<T> {
        void call(T listener);
    }

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void addListener(T listener) {
        listeners.addIfAbsent(listener);
    }

    public boolean removeListener(T listener) {
        return listeners.remove(listener);
    }

    public void notifyListeners(Notifier<T> notifier) {
        for (T listener : listeners) {
            notifier.call(listener);
        }
    }
}
