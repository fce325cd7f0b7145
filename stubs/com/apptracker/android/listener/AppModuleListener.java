// Stand-in for the AppTracker ad SDK's module listener (the SDK is not served).
package com.apptracker.android.listener;

public interface AppModuleListener {

    void onModuleCached(String placement);

    void onModuleLoaded(String placement);

    void onModuleClosed(String placement, boolean reward);

    void onModuleClicked(String placement);

    void onModuleFailed(String placement, String error, boolean isCache);
}
