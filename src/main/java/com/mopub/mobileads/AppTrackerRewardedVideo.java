/*
 * Adapts AppTracker's cached ad module at the fixed location "reward" to MoPub's custom
 * rewarded-video event. checkAndInitializeSdk uses a shared atomic flag to run setup once: it
 * starts an AppTracker session with the API key from server extras and registers this instance as
 * the module listener. loadWithSdkInitialized either reports an already cached ad at once or asks
 * AppTracker to cache one. The AppModuleListener methods then translate cache, display, click,
 * close and failure into MoPubRewardedVideoManager calls keyed by the API key, and showVideo
 * launches the cached module.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppTrackerRewardedVideo extends CustomEventRewardedVideo implements AppModuleListener {
    private static final String ADAPTER_VERSION = "3.2";

    /**
     * Server-extras key holding the AppTracker API key; its value also serves as the MoPub network
     * ID.
     */
    private static final String API_KEY = "api_key";
    /**
     * AppTracker location used in every isAdReady, cache and launch call.
     */
    private static final String LOCATION_CODE = "reward";
    private static final String TAG = "AppTrackerRewardedVideo";
    /**
     * Static and shared by all instances; the first checkAndInitializeSdk call that finds it false
     * sets it and runs setup.
     */
    private static AtomicBoolean sIsInitialized;

    // Until an API key is known, the network ID is the class name, under which a missing key is
    // reported.
    private String mApiKey = AppTrackerRewardedVideo.class.getSimpleName();
    private Activity mActivity;

    /**
     * Both overrides only call super; MoPub receives this listener through getLifecycleListener.
     */
    private LifecycleListener mLifecycleListener = new BaseLifecycleListener() {
        @Override
        public void onPause(@NonNull Activity activity) {
            super.onPause(activity);
        }

        @Override
        public void onResume(@NonNull Activity activity) {
            super.onResume(activity);
        }
    };

    public AppTrackerRewardedVideo() {
        // Assigns a new false flag to the shared static on every construction, so the next
        // checkAndInitializeSdk on any instance runs setup again.
        sIsInitialized = new AtomicBoolean(false);
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return mLifecycleListener;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return mApiKey;
    }

    @Override
    protected void onInvalidate() {
        // Sets AppTracker's module listener to null, replacing the instance registered in
        // checkAndInitializeSdk.
        AppTracker.setModuleListener(null);
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // getAndSet reads and sets the flag in one atomic step, so only the first caller for a
        // given flag runs setup; later calls return false without reading the key.
        if (!sIsInitialized.getAndSet(true)) {
            Log.i(TAG, "Adapter version - " + ADAPTER_VERSION);

            // Setup runs only with a non-empty api_key. The listener is registered before the
            // session starts, so callbacks from the session go to this instance.
            if (!TextUtils.isEmpty(serverExtras.get(API_KEY))){
                mApiKey = serverExtras.get(API_KEY);
                mActivity = launcherActivity;
                AppTracker.setFramework("mopub");
                AppTracker.setModuleListener(this);
                AppTracker.startSession(launcherActivity.getApplicationContext(), mApiKey);
                return true;
            } else {
                // A missing key is reported under the class name, matching mApiKey's default, and
                // the flag stays true.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppTrackerRewardedVideo.class,
                        AppTrackerRewardedVideo.class.getSimpleName(),
                        MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
        // Reached when setup already ran or the key was missing.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // The key is checked again on each load because setup may have run on another instance or
        // been skipped.
        if (TextUtils.isEmpty(serverExtras.get(API_KEY))) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppTrackerRewardedVideo.class,
                    AppTrackerRewardedVideo.class.getSimpleName(),
                    MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            mApiKey = serverExtras.get(API_KEY);
            mActivity = activity;
            // If AppTracker already holds a cached ad, success is reported at once. Otherwise
            // loadModuleToCache starts caching, and the result arrives through onModuleCached or
            // through onModuleFailed with isCache true.
            boolean isAdReady =AppTracker.isAdReady(LOCATION_CODE);
            if(isAdReady) {
                Log("loadWithSdkInitialized isAdReady true");
                Log("Ad available so trigger onRewardedVideoLoadSuccess");
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AppTrackerRewardedVideo.class, mApiKey);
            } else {
                AppTracker.loadModuleToCache(activity.getApplicationContext(), LOCATION_CODE);
            }
        }

    }

    @Override
    protected boolean hasVideoAvailable() {
        return AppTracker.isAdReady(LOCATION_CODE);
    }

    // Launch the cached rewarded ad
    @Override
    protected void showVideo() {
        if (hasVideoAvailable()) {
            // loadModule displays the cached module; onModuleLoaded then reports the start.
            AppTracker.loadModule(mActivity.getApplicationContext(), LOCATION_CODE);

        } else {
            // Finding nothing cached at show time is reported as a playback error with
            // NETWORK_NO_FILL, not as a load failure.
            MoPubRewardedVideoManager
                    .onRewardedVideoPlaybackError(AppTrackerRewardedVideo.class,
                            mApiKey,
                            MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Fired when the ad module has been cached.
     */
    @Override
    public void onModuleCached(String placement) {
        Log("AppTracker Rewarded Video loaded successfully");

        Log("going to trigger onRewardedVideoLoadSuccess");

        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AppTrackerRewardedVideo.class, mApiKey);

    }

    /**
     * Fired when the ad module has been loaded and displayed.
     */
    @Override
    public void onModuleLoaded(String placement) {
        MoPubRewardedVideoManager.onRewardedVideoStarted(AppTrackerRewardedVideo.class, mApiKey);
    }

    /**
     * Fired when the ad is dismissed.
     * The {@code reward} flag indicates whether the user should be rewarded.
     */
    @Override
    public void onModuleClosed(String placement, boolean reward) {

        // The close is always reported first, followed by completion only when AppTracker's reward
        // flag is true; an ad closed without reward produces no completion call.
        MoPubRewardedVideoManager.onRewardedVideoClosed(AppTrackerRewardedVideo.class, mApiKey);

        if (reward) {
            MoPubRewardedVideoManager.onRewardedVideoCompleted(AppTrackerRewardedVideo.class, mApiKey, MoPubReward.success(MoPubReward.NO_REWARD_LABEL, MoPubReward.DEFAULT_REWARD_AMOUNT));
        }
    }

    /**
     * Fired when the ad is clicked by the user.
     */
    @Override
    public void onModuleClicked(String placement) {
        MoPubRewardedVideoManager.onRewardedVideoClicked(AppTrackerRewardedVideo.class, mApiKey);
    }


    /**
     * Fired when the ad fails; reported to MoPub as no fill.
     */
    @Override
    public void onModuleFailed(String placement, String error, boolean isCache) {
        // A cache failure is a load failure and a show failure a playback error, both with
        // NETWORK_NO_FILL whatever the error text.
        if (isCache) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppTrackerRewardedVideo.class, mApiKey, MoPubErrorCode.NETWORK_NO_FILL);
        } else {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AppTrackerRewardedVideo.class, mApiKey, MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Sends the adapter's debug messages to MoPubLog.d rather than to android.util.Log under TAG.
     */
    private void Log(String msg) {
        MoPubLog.d(msg);
    }
}
