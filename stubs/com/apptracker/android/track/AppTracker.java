// Stand-in for the AppTracker ad SDK (not served): a session per key, a cache of placements, and
// showing a cached placement. No ads are fetched or shown.
package com.apptracker.android.track;

import android.content.Context;

import com.apptracker.android.listener.AppModuleListener;

import java.util.HashSet;
import java.util.Set;

public final class AppTracker {
    private static final Set<String> cached = new HashSet<>();
    private static AppModuleListener listener;
    private static String sessionKey;

    private AppTracker() {
    }

    public static void setFramework(String name) {
        // only the name of the mediation layer; nothing depends on it here
    }

    public static void setModuleListener(AppModuleListener moduleListener) {
        listener = moduleListener;
    }

    public static void startSession(Context context, String apiKey) {
        sessionKey = apiKey;
    }

    public static boolean isAdReady(String placement) {
        return cached.contains(placement);
    }

    public static void loadModuleToCache(Context context, String placement) {
        if (sessionKey == null) {
            if (listener != null) listener.onModuleFailed(placement, "no session", true);
            return;
        }
        cached.add(placement);
        if (listener != null) listener.onModuleCached(placement);
    }

    public static void loadModule(Context context, String placement) {
        if (!cached.remove(placement)) {
            if (listener != null) listener.onModuleFailed(placement, "nothing cached", false);
            return;
        }
        if (listener != null) listener.onModuleLoaded(placement);
    }
}
