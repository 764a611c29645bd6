/*
 * Stand-in for the uni-app host SDK (uniapp-v8-release.aar), which no registry serves: only the
 * members the plug-ins call or override, so they compile and run under a host that drives them
 * (example/java does the host's part). It is not part of the plug-ins.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/** One page of the host: its context, and where the components' events go. */
public class UniSDKInstance {

    /** Receives the events that components fire to the page's script. */
    public interface EventListener {
        void onEvent(String type, Map<String, Object> params);
    }

    private final Context context;
    private EventListener eventListener;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (eventListener != null) {
            eventListener.onEvent(type, params);
        }
    }
}
