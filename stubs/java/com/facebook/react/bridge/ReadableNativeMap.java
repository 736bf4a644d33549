// Stand-in for React Native's ReadableNativeMap: here a plain Java map (nested objects are Maps,
// nested arrays are Lists).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    private final Map<String, Object> values;

    public ReadableNativeMap(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public ReadableArray getArray(String name) {
        Object value = values.get(name);
        if (value instanceof ReadableArray) {
            return (ReadableArray) value;
        }
        return value == null ? null : new ReadableArray((List<Object>) value);
    }

    public HashMap<String, Object> toHashMap() {
        // Shallow copy; React Native's converts nested maps and arrays to HashMap and ArrayList.
        return new HashMap<>(values);
    }
}
