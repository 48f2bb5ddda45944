/*
 * Keeps TE data in UserPrefs under keys prefixed with "TE_", turning objects, maps, lists and sets
 * into Gson JSON strings and back. One lazily created instance is shared through getInstance. For
 * an absent key, strings and ints return the given default, single objects return null, and
 * collections return a new empty HashMap, ArrayList or HashSet.
 */
package com.melteno.engage.te.domain;

import com.melteno.common.UserPrefs;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于保存TE的所有缓存数据，通过UserPrefs、Gson实现
 */
public class TeUserPrefs {

    private static TeUserPrefs INSTANCE;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized TeUserPrefs getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TeUserPrefs();
        }
        return INSTANCE;
    }

    private final Gson gson = new Gson();

    public void putString(String key, String value) {
        UserPrefs.setStringForKey(formatKey(key), value);
    }

    public String getString(String key, String defaultValue) {
        return UserPrefs.getStringForKey(formatKey(key), defaultValue);
    }

    public void putInt(String key, int value) {
        UserPrefs.setIntegerForKey(formatKey(key), value);
    }

    public int getInt(String key, int defaultValue) {
        return UserPrefs.getIntegerForKey(formatKey(key), defaultValue);
    }

    public void putJson(String key, Object value) {
        String json = gson.toJson(value);
        // putString adds the prefix again, so JSON values live under "TE_TE_" plus the key. Each
        // JSON getter takes the same double step, so the pairs match, but getString with the same
        // key does not reach these values.
        putString(formatKey(key), json);
    }

    public <T> T getJson(String key, Class<T> clazz) {
        String json = getString(formatKey(key), null);
        if (json != null) {
            return gson.fromJson(json, clazz);
        }
        return null;
    }

    public <K, V> void putMap(String key, Map<K, V> map) {
        String json = gson.toJson(map);
        putString(formatKey(key), json);
    }

    /**
     * Pass a full generic Type, e.g. from Gson's TypeToken, so Gson restores the key and value
     * types. The empty map returned for an absent key is not saved until putMap is called.
     */
    public <K, V> Map<K, V> getMap(String key, Type type) {
        String json = getString(formatKey(key), null);
        if (json != null) {
            return gson.fromJson(json, type);
        }
        return new HashMap<>();
    }

    public <V> void putList(String key, List<?> list) {
        String json = gson.toJson(list);
        putString(formatKey(key), json);
    }

    public <V> List<V> getList(String key, Type type) {
        String json = getString(formatKey(key), null);
        if (json != null) {
            return gson.fromJson(json, type);
        }
        return new ArrayList<>();
    }

    public <T> void putClass(String key, T data) {
        String json = gson.toJson(data);
        putString(formatKey(key), json);
    }

    public <T> T getClass(String key, Type type) {
        String json = getString(formatKey(key), null);
        if (json != null) {
            return gson.fromJson(json, type);
        }
        return null;
    }

    public <T> void putSet(String key, Set<T> data) {
        String json = gson.toJson(data);
        putString(formatKey(key), json);
    }

    public <T> Set<T> getSet(String key, Type type) {
        String json = getString(formatKey(key), null);
        if (json != null) {
            return gson.fromJson(json, type);
        }
        return new HashSet<>();
    }

    private String formatKey(String key) {
        return "TE_" + key;
    }
}
