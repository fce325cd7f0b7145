package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.apptracker.android.listener.AppModuleListener;
import com.mobvista.msdk.base.controller.SdkController;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.reward.cache.RewardCache;
import com.mobvista.msdk.reward.callback.RewardVideoCallback;
import com.mobvista.msdk.reward.player.MVRewardVideoActivity;
import com.mobvista.msdk.reward.setting.RewardSettingManager;
import com.mobvista.msdk.reward.setting.RewardUnitSetting;
import com.mobvista.msdk.videocommon.download.CampaignDownloadManager;
import com.mobvista.msdk.videocommon.download.CampaignDownloadTask;
import com.mopub.network.AdResponse;
import com.renriria.sdk.Recorder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The start, under Robolectric: does the hosts' part. MoPub's own classes (MoPubView,
 * CustomEventInterstitialAdapter for a MoPubInterstitial, MoPubRewardedVideoManager) make each
 * adapter from what stands in for the MoPub ad server's answer (a class name and server extras),
 * load and show it; the ad pages' part is the messages that a page sends. As the Mobvista SDK
 * would, it hands over a campaign and starts the rewarded-video screen. Every callback is printed
 * as it comes.
 * Run: mvn -B test -Dtest=AdLayerStart
 */
@RunWith(RobolectricTestRunner.class)
public class AdLayerStart {
    private Activity activity;

    /**
     * 100 ms steps, with any remainder under 100 ms dropped, e.g. 10500 gives 105 steps.
     */
    private static void run(int millis) {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private ActivityController<?> startedActivity() throws Exception {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Robolectric only records started intents, so this builds and sets up the last started
        // activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The MoPub ad server's answer for a rewarded ad unit enters the manager here. */
    static CustomEventRewardedAd rewardedAnswer(String adUnitId, String className, Map<String, String> serverExtras) throws Exception {
        // This reads the private singleton; MoPubRewardedVideoManager.init must have run first.
        Field instance = MoPubRewardedVideoManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        ((MoPubRewardedVideoManager) instance.get(null)).onAdSuccess(new AdResponse.Builder().setAdUnitId(adUnitId)
                .setCustomEventClassName(className).setServerExtras(serverExtras).build());
        // The adapter the manager created for the unit, so that the test can show it.
        return MoPubRewardedVideoManager.getRewardedAdData().getCustomEvent(adUnitId);
    }

    @Test
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Banner: MoPub's banner view loads the custom event that its ad server names.
        MoPubView moPubView = new MoPubView(activity);
        activity.setContentView(moPubView);
        moPubView.setBannerAdListener(new Recorder("MoPubView.BannerAdListener").as(MoPubView.BannerAdListener.class));
        moPubView.loadCustomEvent("com.mopub.mobileads.AdZoneCustomBanner", Collections.singletonMap("adZoneID", "banner-zone"));
        // The URL is loaded only after the advertising id lookup, so this waits for it.
        Recorder.await(() -> shadowOf(Recorder.lastAdView()).getLastLoadedUrl() != null);
        System.out.println("banner page: " + shadowOf(Recorder.lastAdView()).getLastLoadedUrl());
        // Page messages in order: loaded, expand, close, then open a link.
        for (String message : new String[]{"fm://loaded", "mraid://expand", "mraid://close", "mraid://open?url=https%3A%2F%2Fexample.com"}) {
            Recorder.send(Recorder.lastAdView(), message);
        }
        System.out.println("banner inside the MoPubView: " + (Recorder.lastAdView().getParent() == moPubView));
        moPubView.destroy();

        // Interstitial: MoPubInterstitial.load() would ask MoPub's ad server; its answer names the custom
        // event, which MoPub's CustomEventInterstitialAdapter loads. Shown on the ad screen, closed by the page.
        MoPubInterstitial moPubInterstitial = new MoPubInterstitial(activity, "interstitial-unit");
        Recorder interstitialEvents = new Recorder("MoPubInterstitial.InterstitialAdListener");
        moPubInterstitial.setInterstitialAdListener(interstitialEvents.as(MoPubInterstitial.InterstitialAdListener.class));
        // Sets the state that load() would, because load() is skipped here.
        moPubInterstitial.setCurrentInterstitialState(MoPubInterstitial.InterstitialState.LOADING);
        moPubInterstitial.getMoPubInterstitialView().loadCustomEvent("com.mopub.mobileads.AdZoneCustomInterstitial",
                Collections.singletonMap("adZoneID", "interstitial-zone"));
        // The first event means the adapter has finished loading or failing.
        Recorder.await(() -> !interstitialEvents.events.isEmpty());
        moPubInterstitial.show();
        ActivityController<?> screen = startedActivity();
        Recorder.send(Recorder.lastAdView(), "mraid://close");
        // Lifecycle steps are driven by hand; destroy is what reports the close.
        screen.pause().stop().destroy();
        moPubInterstitial.destroy();

        // Rewarded adapters: MoPub's rewarded-video manager makes, maps and loads them.
        MoPubRewardedVideoManager.init(activity);
        Recorder rewardedEvents = new Recorder("MoPubRewardedVideoListener");
        MoPubRewardedVideoManager.setVideoListener(rewardedEvents.as(MoPubRewardedVideoListener.class));
        CustomEventRewardedAd adZoneRewarded = rewardedAnswer("adzone-rewarded-unit", "com.mopub.mobileads.AdZoneCustomRewardedVideo",
                Collections.singletonMap("adZoneID", "rewarded-zone"));
        Recorder.await(() -> !rewardedEvents.events.isEmpty());
        adZoneRewarded.show();
        screen = startedActivity();
        Recorder.send(Recorder.lastAdView(), "fm://shouldRewardUser");
        // Back press after the reward; it closes only if the request enabled it.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();

        CustomEventRewardedAd appTracker = rewardedAnswer("apptracker-rewarded-unit", "com.mopub.mobileads.AppTrackerRewardedVideo",
                Collections.singletonMap("api_key", "apptracker-key"));
        // Runs what the load posted on the main thread before show().
        shadowOf(Looper.getMainLooper()).idle();
        appTracker.show();
        // The AppTracker SDK tells its listener when the user closes its ad.
        ((AppModuleListener) appTracker).onModuleClosed("reward", true);
        shadowOf(Looper.getMainLooper()).idle();

        // Mobvista's rewarded-video screen, with the campaign's ad server on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("ad server: GET " + exchange.getRequestURI());
            // For 204, -1 means no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        CampaignEx campaign = new CampaignEx(new JSONObject()
                .put("id", "campaign-1").put("appName", "Sample Game").put("appDesc", "Shoot every ball").put("adCall", "Install")
                .put("rating", 4.5).put("imageUrl", host + "/image.png").put("iconUrl", host + "/icon.png")
                .put("videoUrl", host + "/video.mp4").put("videoLength", 10).put("watchMile", 5)
                .put("impressionURL", host + "/impression").put("clickURL", host + "/click").put("host", host).put("requestId", "request-1"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host + "/video.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        SdkController.getInstance().setAppId("mobvista-app");
        RewardSettingManager.setSettings(null, "mobvista-app", "mobvista-unit", new RewardUnitSetting(new JSONObject().put("rewardProbability", 1)));
        CampaignDownloadManager.getInstance().addTask("mobvista-unit", new CampaignDownloadTask(campaign, 1, null));
        RewardCache.listenerMap.put("mobvista-unit", new Recorder("RewardVideoCallback").as(RewardVideoCallback.class));
        activity.startActivity(new Intent(activity, MVRewardVideoActivity.class).putExtra("unitId", "mobvista-unit")
                .putExtra("userId", "player-1").putExtra("reward", "{\"name\":\"coins\",\"amount\":50}"));
        screen = startedActivity();
        // 10.5 s runs past the 10 s video, so the end card is up.
        run(10500);
        View close = screen.get().findViewById(screen.get().getResources().getIdentifier("reward_activity_ad_end_hor_des_rl_colse", "id", activity.getPackageName()));
        System.out.println("end card shown: " + close.isShown());
        close.performClick();
        // Gives the server thread time to print the requests the close sent before the server
        // stops.
        Thread.sleep(500);
        server.stop(0);
    }
}
