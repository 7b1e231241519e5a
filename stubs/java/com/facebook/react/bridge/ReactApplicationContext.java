// Stand-in for React Native's ReactApplicationContext (JS engine, not rebuilt): the context of one
// React instance, made on the application context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
