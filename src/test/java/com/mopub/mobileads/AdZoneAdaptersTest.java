package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.renriria.sdk.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdZoneAdaptersTest {
    private final Recorder recorder = new Recorder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Map<String, String> zone(String id) {
        Map<String, String> extras = new HashMap<>();
        // A null id leaves out the zone key, which the tests use to trigger the no-zone failures.
        if (id != null) {
            extras.put("adZoneID", id);
        }
        return extras;
    }

    private void waitForEvents(int count) {
        Recorder.await(() -> recorder.events.size() >= count);
    }

    private ActivityController<?> startedScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bannerLoadsInAMoPubViewExpandsClosesMapsFailuresAndInvalidates() {
        MoPubView moPubView = new MoPubView(activity);
        activity.setContentView(moPubView);
        moPubView.setBannerAdListener(recorder.as(MoPubView.BannerAdListener.class));
        moPubView.loadCustomEvent("com.mopub.mobileads.AdZoneCustomBanner", zone("zone-1"));
        // The page URL appears only after load() has built it, so the test waits for it.
        Recorder.await(() -> shadowOf(Recorder.lastAdView()).getLastLoadedUrl() != null);
        WebView view = Recorder.lastAdView();
        Recorder.send(view, "fm://loaded");
        assertSame(moPubView, view.getParent());
        // Expand moves the view out of the banner view and records no callback; close puts it back
        // centered and records onBannerCollapsed.
        Recorder.send(view, "mraid://expand");
        assertNotSame(moPubView, view.getParent());
        Recorder.send(view, "mraid://close");
        assertSame(moPubView, view.getParent());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        // open counts as a click, and nobid as NO_FILL.
        Recorder.send(view, "mraid://open?url=https%3A%2F%2Fexample.com");
        Recorder.send(view, "fm://nobid");
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerCollapsed", "onBannerClicked", "onBannerFailed NO_FILL"), recorder.events);

        moPubView.destroy();
        // After destroy, messages from the old view record nothing.
        Recorder.send(view, "fm://nobid");
        assertEquals(4, recorder.events.size());

        MoPubView empty = new MoPubView(activity);
        empty.setBannerAdListener(recorder.as(MoPubView.BannerAdListener.class));
        // With no zone the failure arrives at once, without waiting.
        empty.loadCustomEvent("com.mopub.mobileads.AdZoneCustomBanner", zone(null));
        assertEquals("onBannerFailed NO_FILL", recorder.events.get(4));
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissed() {
        AdZoneCustomInterstitial interstitial = new AdZoneCustomInterstitial();
        CustomEventInterstitial.CustomEventInterstitialListener listener = recorder.as(CustomEventInterstitial.CustomEventInterstitialListener.class);
        // The same adapter is loaded twice: without a zone it fails with a configuration error,
        // then zone-2 loads.
        interstitial.loadInterstitial(activity, listener, Collections.emptyMap(), zone(null));
        interstitial.loadInterstitial(activity, listener, Collections.emptyMap(), zone("zone-2"));
        waitForEvents(2);
        interstitial.showInterstitial();
        // The request is SHOWN after the first call and no longer READY, so the second show is
        // reported as UNSPECIFIED.
        interstitial.showInterstitial();
        ActivityController<?> screen = startedScreen();
        // Finishing and destroying the screen is what yields onInterstitialDismissed.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("onInterstitialFailed ADAPTER_CONFIGURATION_ERROR",
                "onInterstitialLoaded", "onInterstitialShown", "onInterstitialFailed UNSPECIFIED", "onInterstitialDismissed"), recorder.events);
    }

    @Test
    public void rewardedLoadsShowsRewardsAndCloses() throws Exception {
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideoManager.setVideoListener(recorder.as(MoPubRewardedVideoListener.class));
        // Network ids "" and "zone-3" map to units, so the failure without a zone is reported for
        // unit-0.
        MoPubRewardedVideoManager.getRewardedAdData().associateCustomEventWithMoPubId(AdZoneCustomRewardedVideo.class, "", "unit-0");
        MoPubRewardedVideoManager.getRewardedAdData().associateCustomEventWithMoPubId(AdZoneCustomRewardedVideo.class, "zone-3", "unit-3");
        AdZoneCustomRewardedVideo rewarded = new AdZoneCustomRewardedVideo();

        rewarded.loadWithSdkInitialized(activity, Collections.emptyMap(), zone(null));
        rewarded.loadWithSdkInitialized(activity, Collections.emptyMap(), zone("zone-3"));
        waitForEvents(2);
        assertEquals(Arrays.asList("onRewardedVideoLoadFailure unit-0 ADAPTER_CONFIGURATION_ERROR", "onRewardedVideoLoadSuccess unit-3"), recorder.events);
        // The adapter's network id is the zone of its last load.
        assertEquals("zone-3", rewarded.getAdNetworkId());

        rewarded.showVideo();
        // Idling the main looper runs pending work before the started screen is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<?> screen = startedScreen();
        // The reward message yields onRewardedVideoCompleted before the close.
        Recorder.send(Recorder.lastAdView(), "fm://shouldRewardUser");
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // A second show of the used request fails with VIDEO_NOT_AVAILABLE.
        rewarded.showVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onRewardedVideoLoadFailure unit-0 ADAPTER_CONFIGURATION_ERROR", "onRewardedVideoLoadSuccess unit-3",
                "onRewardedVideoStarted unit-3", "onRewardedVideoCompleted", "onRewardedVideoClosed unit-3",
                "onRewardedVideoLoadFailure unit-3 VIDEO_NOT_AVAILABLE"), recorder.events);
    }
}
