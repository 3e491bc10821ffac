package com.ixrebex.capsa.types;

/**
 * A key with its value. Lists show the key, so toString returns it.
 */
public class KeyValuePair<T> {
    private String key;
    private T value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key;
    }
}
