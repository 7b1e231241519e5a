// Stand-in for React Native's ReactRootView (JS engine and renderer, not rebuilt): an empty frame
// that starts the instance it is given; no JS renders into it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.start();
    }

    public void unmountReactApplication() {
    }
}
