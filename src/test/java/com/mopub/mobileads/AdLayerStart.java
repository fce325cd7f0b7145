package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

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

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The start, under Robolectric: does the hosts' part. As the MoPub SDK would, it makes each
 * adapter by its class name with server extras, loads and shows it; the ad pages' part is the
 * messages that a page sends. As the Mobvista SDK would, it hands over a campaign and starts the
 * rewarded-video screen. Every callback is printed as it comes.
 * Run: mvn -B test -Dtest=AdLayerStart
 */
@RunWith(RobolectricTestRunner.class)
public class AdLayerStart {
    private Activity activity;

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static void run(int millis) {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private ActivityController<?> startedActivity() throws Exception {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    @Test
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> localExtras = Collections.emptyMap();

        // Banner: its view goes into a FrameLayout, as in the MoPub SDK's banner view.
        final FrameLayout bannerFrame = new FrameLayout(activity);
        activity.setContentView(bannerFrame);
        final Recorder bannerEvents = new Recorder("AdZoneCustomBanner");
        CustomEventBanner banner = (CustomEventBanner) create("com.mopub.mobileads.AdZoneCustomBanner");
        banner.loadBanner(activity, (CustomEventBanner.CustomEventBannerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CustomEventBanner.CustomEventBannerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onBannerLoaded")) {
                        bannerFrame.addView((View) args[0], new FrameLayout.LayoutParams(320, 50));
                    }
                    return bannerEvents.invoke(proxy, method, args);
                }), localExtras, Collections.singletonMap("adZoneID", "banner-zone"));
        Recorder.await(() -> shadowOf(Recorder.lastAdView()).getLastLoadedUrl() != null);
        System.out.println("banner page: " + shadowOf(Recorder.lastAdView()).getLastLoadedUrl());
        for (String message : new String[]{"fm://loaded", "mraid://expand", "mraid://close", "mraid://open?url=https%3A%2F%2Fexample.com"}) {
            Recorder.send(Recorder.lastAdView(), message);
        }
        banner.onInvalidate();

        // Interstitial: shown on the ad screen, closed by the page.
        Recorder interstitialEvents = new Recorder("AdZoneCustomInterstitial");
        CustomEventInterstitial interstitial = (CustomEventInterstitial) create("com.mopub.mobileads.AdZoneCustomInterstitial");
        interstitial.loadInterstitial(activity, interstitialEvents.as(CustomEventInterstitial.CustomEventInterstitialListener.class),
                localExtras, Collections.singletonMap("adZoneID", "interstitial-zone"));
        Recorder.await(() -> !interstitialEvents.events.isEmpty());
        interstitial.showInterstitial();
        ActivityController<?> screen = startedActivity();
        Recorder.send(Recorder.lastAdView(), "mraid://close");
        screen.pause().stop().destroy();
        interstitial.onInvalidate();

        // Rewarded adapters, through the MoPub SDK's rewarded-video manager.
        MoPubRewardedVideoManager.init(activity);
        Recorder rewardedEvents = new Recorder("MoPubRewardedVideoListener");
        MoPubRewardedVideoManager.setVideoListener(rewardedEvents.as(MoPubRewardedVideoListener.class));
        MoPubRewardedVideoManager.getRewardedAdData().associateCustomEventWithMoPubId(AdZoneCustomRewardedVideo.class, "rewarded-zone", "adzone-rewarded-unit");
        MoPubRewardedVideoManager.getRewardedAdData().associateCustomEventWithMoPubId(AppTrackerRewardedVideo.class, "apptracker-key", "apptracker-rewarded-unit");

        CustomEventRewardedAd adZoneRewarded = (CustomEventRewardedAd) create("com.mopub.mobileads.AdZoneCustomRewardedVideo");
        adZoneRewarded.loadCustomEvent(activity, localExtras, Collections.singletonMap("adZoneID", "rewarded-zone"));
        Recorder.await(() -> !rewardedEvents.events.isEmpty());
        adZoneRewarded.show();
        screen = startedActivity();
        Recorder.send(Recorder.lastAdView(), "fm://shouldRewardUser");
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        adZoneRewarded.onInvalidate();

        CustomEventRewardedAd appTracker = (CustomEventRewardedAd) create("com.mopub.mobileads.AppTrackerRewardedVideo");
        appTracker.loadCustomEvent(activity, localExtras, Collections.singletonMap("api_key", "apptracker-key"));
        appTracker.show();
        // The AppTracker SDK tells its listener when the user closes its ad.
        ((AppModuleListener) appTracker).onModuleClosed("reward", true);
        appTracker.onInvalidate();
        shadowOf(Looper.getMainLooper()).idle();

        // Mobvista's rewarded-video screen, with the campaign's ad server on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("ad server: GET " + exchange.getRequestURI());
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
        run(10500);
        View close = screen.get().findViewById(screen.get().getResources().getIdentifier("reward_activity_ad_end_hor_des_rl_colse", "id", activity.getPackageName()));
        System.out.println("end card shown: " + close.isShown());
        close.performClick();
        Thread.sleep(500);
        server.stop(0);
    }
}
