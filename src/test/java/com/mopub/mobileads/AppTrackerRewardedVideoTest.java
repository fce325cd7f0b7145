/*
 * Tests the AppTracker rewarded-video adapter by driving it through MoPub's rewarded manager with
 * a recording listener and checking the exact callbacks. The adapter is built through
 * `AdLayerStart.rewardedAnswer`, which already runs a first load. The tests then call the
 * adapter's SDK-listener methods as the AppTracker stub would. Callbacks arrive as "method unitId
 * [error]" strings in `recorder.events`, in order.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renriria.sdk.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTrackerRewardedVideoTest {
    /**
     * Proxy listener that records every MoPub callback as a string, so one list equality checks
     * both the order and the count of callbacks.
     */
    private final Recorder recorder = new Recorder();
    /**
     * Server extras carrying the API key. Without them, the second test shows, each load step
     * fails with ADAPTER_CONFIGURATION_ERROR.
     */
    private final Map<String, String> key = Collections.singletonMap("api_key", "key-1");
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager must be initialised with an activity before a listener is set, so that
        // adapter callbacks reach the recorder.
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideoManager.setVideoListener(recorder.as(MoPubRewardedVideoListener.class));
    }

    /**
     * Creates the adapter through the mediation layer, which also starts its load. That is why
     * each call here yields one load event before the test's own calls.
     */
    private static AppTrackerRewardedVideo answer(String adUnitId, Map<String, String> serverExtras) throws Exception {
        return (AppTrackerRewardedVideo) AdLayerStart.rewardedAnswer(adUnitId, AppTrackerRewardedVideo.class.getName(), serverExtras);
    }

    @Test
    public void startsLoadsShowsAndClosesWithReward() throws Exception {
        AppTrackerRewardedVideo video = answer("unit-1", key);
        assertFalse(video.checkAndInitializeSdk(activity, Collections.emptyMap(), key));
        video.loadWithSdkInitialized(activity, Collections.emptyMap(), key);
        video.showVideo();
        video.onModuleClicked("reward");
        video.onModuleClosed("reward", true);
        // The placement was consumed by the first show, so this second show is expected to end in
        // a NETWORK_NO_FILL playback error.
        video.showVideo();
        // Runs callbacks posted to the main looper before the events are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onRewardedVideoLoadSuccess unit-1", "onRewardedVideoLoadSuccess unit-1",
                "onRewardedVideoStarted unit-1", "onRewardedVideoClicked unit-1", "onRewardedVideoClosed unit-1",
                "onRewardedVideoCompleted", "onRewardedVideoPlaybackError unit-1 NETWORK_NO_FILL"), recorder.events);
    }

    @Test
    public void missingKeyIsAConfigurationErrorAndFailuresAreNoFill() throws Exception {
        // checkAndInitializeSdk and loadWithSdkInitialized each report it; MoPub's 30 s load timeout throws nothing.
        answer("unit-2", Collections.emptyMap());
        // Idles past the 30 s load timeout so that any timeout callback would be recorded before
        // the next request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppTrackerRewardedVideo keyed = answer("unit-1", key);
        // A close without reward gives only Closed, with no Completed event.
        keyed.onModuleClosed("reward", false);
        // A failure flagged as a cache failure is reported as a load failure, NETWORK_NO_FILL,
        // rather than as a playback error.
        keyed.onModuleFailed("reward", "error", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(Arrays.asList("onRewardedVideoLoadFailure unit-2 ADAPTER_CONFIGURATION_ERROR",
                "onRewardedVideoLoadFailure unit-2 ADAPTER_CONFIGURATION_ERROR", "onRewardedVideoLoadSuccess unit-1",
                "onRewardedVideoClosed unit-1", "onRewardedVideoLoadFailure unit-1 NETWORK_NO_FILL"), recorder.events);
    }
}
