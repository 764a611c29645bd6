/*
 * Stand-in for the uni-app host SDK (uniapp-v8-release.aar), which no registry serves: only the
 * members the plug-ins call or override, so they compile and run under a host that drives them
 * (example/java does the host's part). It is not part of the plug-ins.
 */
package io.dcloud.feature.uniapp.bridge;

/** Hands a value back to the script that called a module method. */
public interface UniJSCallback {
    void invoke(Object data);
}
