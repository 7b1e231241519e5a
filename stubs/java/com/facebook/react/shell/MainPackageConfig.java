// Stand-in for React Native's MainPackageConfig (JS engine and renderer, not rebuilt): the core
// package's settings, none of which the stand-in uses.
package com.facebook.react.shell;

public class MainPackageConfig {
}
