// Stand-in for React Native's ViewManager (renderer, not rebuilt): the type of a package's view
// managers; nothing renders here.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
