// Stand-in for React Native's native-backed array (JS engine, not rebuilt): a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

class WritableNativeArray implements WritableArray {
    private final List<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }
}
