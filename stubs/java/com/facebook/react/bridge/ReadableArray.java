// Stand-in for React Native's ReadableArray: here a plain Java list (nested objects are Maps,
// nested arrays are Lists).
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

/**
 * A class over a Java list, where React Native's ReadableArray is an interface; getArray and
 * toArrayList are absent.
 */
public class ReadableArray {

    private final List<Object> values;

    public ReadableArray(List<Object> values) {
        this.values = values;
    }

    public int size() {
        return values.size();
    }

    public ReadableType getType(int index) {
        return ReadableType.of(values.get(index));
    }

    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    public String getString(int index) {
        return (String) values.get(index);
    }

    public ReadableMap getMap(int index) {
        Object value = values.get(index);
        if (value instanceof ReadableMap) {
            return (ReadableMap) value;
        }
        return value == null ? null : new ReadableNativeMap((Map<String, Object>) value);
    }
}
