/*
 * Tests the full-screen ad activity that interstitial and rewarded requests open. Each test waits
 * for the load callback and shows the request once, then builds `AdZoneActivity` from the intent
 * that Show started. The tests check when the close button appears, when Back is allowed to finish
 * the screen, and which listener calls follow. Rewarded ads only become closable once the page
 * sends its reward message, while interstitials become closable after six seconds.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdScreenTest {
    private final Recorder recorder = new Recorder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shared show sequence. It waits for the load answer, which arrives on the main looper, then
     * checks that a request can be shown only once. It builds the screen from the started intent
     * and checks that the ad view now lives in that screen, has loaded the zone's URL, and starts
     * with its close button hidden.
     */
    private ActivityController<AdZoneActivity> show(AdRequest request) {
        // Loading answers asynchronously, so the assertion below would fail without this wait.
        Recorder.await(() -> !recorder.events.isEmpty());
        // Requires the events to be exactly `["OnLoaded"]`, so callers must clear the events left
        // by an earlier request.
        assertEquals(Arrays.asList("OnLoaded"), recorder.events);
        assertTrue(request.isReadyToShow());
        assertTrue(request.Show());
        assertFalse(request.isReadyToShow());
        assertFalse(request.Show());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<AdZoneActivity> screen = Robolectric.buildActivity(AdZoneActivity.class, intent).setup();
        assertSame(screen.get(), request.adView.getContext());
        assertEquals(request.getAdUrl(), shadowOf(request.adView).getLastLoadedUrl());
        assertTrue(request.getAdUrl().contains("zoneId=" + request.getAdUnitID()));
        assertEquals(View.INVISIBLE, request.closeImageButton.getVisibility());
        return screen;
    }

    @Test
    public void interstitialShowsItsCloseButtonAfterSixSecondsAndThenBackCloses() {
        AdRequest request = AdZone.Interstitial(activity, "zone-5", recorder.as(AdRequestListener.class));
        ActivityController<AdZoneActivity> screen = show(request);

        // Back is ignored while the close button is still hidden.
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        // After 6 s the interstitial's close button appears, and only then does Back finish the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, request.closeImageButton.getVisibility());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Destroying the screen is what reports `OnCollapsed`.
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("OnLoaded", "OnCollapsed"), recorder.events);
    }

    @Test
    public void closeFromThePageOrTheButtonFinishesTheScreen() {
        AdRequest request = AdZone.Interstitial(activity, "zone-5", recorder.as(AdRequestListener.class));
        ActivityController<AdZoneActivity> screen = show(request);
        // A close message from the page is handled, and it finishes the screen just as the button
        // does.
        assertTrue(Recorder.send(request.adView, "mraid://close"));
        assertTrue(screen.get().isFinishing());

        AdRequest second = AdZone.Interstitial(activity, "zone-6", recorder.as(AdRequestListener.class));
        // Cleared so that `show` sees only this request's `OnLoaded`.
        recorder.events.clear();
        ActivityController<AdZoneActivity> secondScreen = show(second);
        second.closeImageButton.performClick();
        assertTrue(secondScreen.get().isFinishing());
    }

    @Test
    public void rewardedRunsItsTimerAndCloses_onlyOnceTheUserIsRewarded() {
        AdRequest request = AdZone.Rewarded(activity, "zone-r", recorder.as(RewardedAdRequestListener.class));
        ActivityController<AdZoneActivity> screen = show(request);
        // Page load triggers the script injection after a short delay, so the looper is advanced
        // 100 ms before the script is read.
        shadowOf(request.adView).getWebViewClient().onPageFinished(request.adView, request.getAdUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The injected script sets a 30 s reward timer for rewarded ads.
        assertTrue(shadowOf(request.adView).getLastEvaluatedJavascript().contains("var rewardAfter = 30;"));

        // Unlike an interstitial, the button stays hidden after 6 s and Back is still ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, request.closeImageButton.getVisibility());
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());

        // The reward message shows the close button and calls `shouldRewardUser`, which makes Back
        // finish the screen.
        assertTrue(Recorder.send(request.adView, "fm://shouldRewardUser"));
        assertEquals(View.VISIBLE, request.closeImageButton.getVisibility());
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("OnLoaded", "shouldRewardUser", "OnCollapsed"), recorder.events);
    }

    @Test
    public void emptyZoneIdIsNeverReady() {
        // A null zone id fails at once with E_30400, with no wait needed, and leaves the request
        // FAILED, so Show returns false.
        AdRequest request = AdZone.Rewarded(activity, null, recorder.as(RewardedAdRequestListener.class));
        assertEquals(Arrays.asList("OnFailed E_30400"), recorder.events);
        assertFalse(request.Show());
        assertEquals(AdRequest.AdRequestState.FAILED, request.getAdRequestState());
    }
}
