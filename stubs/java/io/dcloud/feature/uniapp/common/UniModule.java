/*
 * Stand-in for the uni-app host SDK (uniapp-v8-release.aar), which no registry serves: only the
 * members the plug-ins call or override, so they compile and run under a host that drives them
 * (example/java does the host's part). It is not part of the plug-ins.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** A module: the host sets its page instance and hands it the page activity's results. */
public abstract class UniModule {

    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
