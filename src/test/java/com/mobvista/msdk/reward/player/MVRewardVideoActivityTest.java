/*
 * Tests the rewarded-video screen under Robolectric. Each test starts a local HTTP server that
 * records every request path and builds a campaign whose URLs all point at it. It then registers
 * the video's length with the shadow media player, seeds the unit's settings, download task and a
 * Recorder callback, and starts the screen with a unit, user and reward. Time passes only as the
 * tests idle the main looper. Visibility, texts, server hits and callback order are therefore
 * asserted at chosen seconds of play.
 */
package com.mobvista.msdk.reward.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mobvista.msdk.base.controller.SdkController;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.reward.cache.RewardCache;
import com.mobvista.msdk.reward.callback.RewardVideoCallback;
import com.mobvista.msdk.reward.entity.RewardInfo;
import com.mobvista.msdk.reward.setting.RewardSettingManager;
import com.mobvista.msdk.reward.setting.RewardUnitSetting;
import com.mobvista.msdk.videocommon.download.CampaignDownloadManager;
import com.mobvista.msdk.videocommon.download.CampaignDownloadTask;
import com.renriria.sdk.Recorder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MVRewardVideoActivityTest {
    private final Recorder recorder = new Recorder();
    /**
     * The server thread adds while the test thread streams over the list, hence a copy-on-write
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A 10-second video with no preparation delay, kept in a field so a test can schedule an error
     * or a buffer underrun on it before start.
     */
    private final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(10000, 0);
    private HttpServer server;
    private String base;
    private String imageUrl;
    private ActivityController<MVRewardVideoActivity> controller;
    private MVRewardVideoActivity screen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // The length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        imageUrl = base + "/image.png";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void start(double rewardProbability) throws Exception {
        start(rewardProbability, null);
    }

    private void start(double rewardProbability, String videoFile) throws Exception {
        // Uses no video file and the unit that the settings and download task are registered
        // under.
        start(rewardProbability, videoFile, "unit-1");
    }

    private void start(double rewardProbability, String videoFile, String unitId) throws Exception {
        CampaignEx campaign = new CampaignEx(new JSONObject()
                .put("id", "c-1").put("appName", "Sample Game").put("appDesc", "Shoot every ball").put("adCall", "Install")
                .put("rating", 4.5).put("imageUrl", imageUrl).put("iconUrl", base + "/icon.png")
                .put("videoUrl", base + "/video.mp4").put("videoLength", 10).put("watchMile", 5).put("tImp", 0)
                .put("impressionURL", base + "/impression").put("clickURL", base + "/click").put("host", base)
                .put("requestId", "req-1").put("advImp", new JSONObject().put("2", base + "/adv2")));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/video.mp4"), media);
        SdkController.getInstance().setAppId("app-1");
        // Settings and the download task always go under "unit-1"; only the listener and the
        // intent use unitId, so any other id finds no campaign.
        RewardSettingManager.setSettings(null, "app-1", "unit-1", new RewardUnitSetting(new JSONObject().put("rewardProbability", rewardProbability)));
        CampaignDownloadManager.getInstance().addTask("unit-1", new CampaignDownloadTask(campaign, videoFile != null ? 5 : 1, videoFile));
        RewardCache.listenerMap.put(unitId, recorder.as(RewardVideoCallback.class));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MVRewardVideoActivity.class)
                .putExtra("unitId", unitId).putExtra("userId", "player-1")
                .putExtra("reward", "{\"name\":\"coins\",\"amount\":50}");
        // setup() runs the screen through create, start and resume before the test idles the
        // clock.
        controller = Robolectric.buildActivity(MVRewardVideoActivity.class, intent).setup();
        screen = controller.get();
    }

    private View view(String name) {
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    // The clock moves in small steps, as the player's once-a-second progress needs.
    private void play(int seconds) {
        // For example, play(4) runs 40 steps of 100 ms.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The server records on its own thread, so the test waits instead of checking once.
     */
    private void awaitRequest(String prefix) {
        Recorder.await(() -> requests.stream().anyMatch(r -> r.startsWith(prefix)));
    }

    @Test
    public void watchedThroughWithRewardEndsOnTheNativeCardAndRewards() throws Exception {
        start(1);
        assertEquals(View.VISIBLE, view("mobvista_reward_tv_sound").getVisibility());
        // The countdown starts at the video's length: 10000 ms shows "10".
        assertEquals("10", ((TextView) view("mobvista_reward_tv_sound")).getText().toString());
        awaitRequest("/impression");
        play(4);
        assertEquals(View.GONE, view("mobvista_reward_rl_finish_close").getVisibility());
        play(1);
        assertEquals(View.VISIBLE, view("mobvista_reward_rl_finish_close").getVisibility());
        awaitRequest("/adv2");
        // After 4 + 1 + 3 = 8 of 10 seconds, the 80% mark, the reward request reaches the server.
        play(3);
        awaitRequest("/addReward?user_id=");
        // Name and amount come from the intent's reward JSON, and click_id from the campaign's
        // requestId.
        assertTrue(requests.stream().anyMatch(r -> r.contains("reward_name=coins&reward_amount=50&unit_id=unit-1&click_id=req-1")));

        // At 10 seconds the video has ended and the end card replaces the play page.
        play(2);
        assertEquals(View.GONE, view("mobvista_rl_play_page").getVisibility());
        assertEquals(View.VISIBLE, view("mobvista_reward_end_hor").getVisibility());
        assertEquals("Sample Game", ((TextView) view("reward_activity_ad_end_hor_des_rl_title")).getText().toString());
        assertEquals("Shoot every ball", ((TextView) view("reward_activity_ad_end_hor_des_rl_des")).getText().toString());
        assertEquals("Install", ((TextView) view("reward_activity_ad_end_hor_des_rl_cta")).getText().toString());

        view("reward_activity_ad_end_hor_des_rl_colse").performClick();
        assertTrue(screen.isFinishing());
        // onAdClose true marks a completed view, unlike the cases below that close early or roll
        // no reward.
        assertEquals(Arrays.asList("onAdShow", "onAdClose true"), recorder.events);
        // The second argument of the last callback carries the reward from the intent.
        assertEquals("coins", ((RewardInfo) recorder.lastArgs[1]).getName());
    }

    @Test
    public void closedBeforeEightyPercentIsNotCompleted() throws Exception {
        start(1);
        // Five seconds is 50%, short of the 80% the test name refers to.
        play(5);
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("Back does nothing while the video plays", screen.isFinishing());
        // The close layer, visible from second 5 in the first test, is the way out here.
        view("mobvista_reward_rl_finish_close").performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("onAdShow", "onAdClose false"), recorder.events);
    }

    @Test
    public void watchedThroughWithNoRewardRolledIsNotCompleted() throws Exception {
        // Probability 0 rolls no reward: even a full play ends in onShowFail and onAdClose false,
        // with no onAdShow.
        start(0);
        play(10);
        view("reward_activity_ad_end_hor_des_rl_colse").performClick();
        assertEquals(Arrays.asList("onShowFail mediaplayer cannot play", "onAdClose false"), recorder.events);
    }

    @Test
    public void playErrorShowsTheEndPageAndClicksOpenTheClickUrl() throws Exception {
        // The error comes 3000 ms into the video with codes 1 and 0, reported as "media error 1,
        // 0".
        media.scheduleErrorAtOffset(3000, 1, 0);
        start(1);
        // A click on the video before the error opens the campaign's click URL.
        view("mobvista_reward_vfpv").performClick();
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(base + "/click", click.getDataString());

        play(3);
        assertEquals(View.VISIBLE, view("mobvista_reward_end_hor").getVisibility());
        // A click on the end card after the error also opens a view intent, so the click callback
        // appears twice.
        view("mobvista_reward_end_hor").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("onAdShow", "onVideoAdClicked unit-1", "onShowFail media error 1, 0", "onVideoAdClicked unit-1"), recorder.events);
    }

    @Test
    public void withNoImageOrNoCampaignTheScreenClosesAndReports() throws Exception {
        // A null value removes the imageUrl key from the JSON; the play still ends with onAdClose
        // true after 10 seconds.
        imageUrl = null;
        start(1);
        play(10);
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("onAdShow", "onAdClose true"), recorder.events);

        recorder.events.clear();
        // No download task exists for this unit, so the screen closes at once with only onAdClose
        // false.
        start(1, null, "unit-without-campaign");
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("onAdClose false"), recorder.events);
    }

    @Test
    public void aDownloadedVideoPlaysFromItsFileAndAMissingFileFromTheStream() throws Exception {
        // The temp file exists but is empty. The 20-second media info registered for its path
        // shows "20", and once the file is deleted the stream's 10 seconds show instead.
        File file = File.createTempFile("video", ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        start(1, file.getPath());
        assertEquals("20", ((TextView) view("mobvista_reward_tv_sound")).getText().toString());
        assertTrue(file.delete());
        start(1, file.getPath());
        assertEquals("10", ((TextView) view("mobvista_reward_tv_sound")).getText().toString());
    }

    @Test
    public void bufferTimeOutShowsTheCloseLayerWhileThePageStays() throws Exception {
        // The underrun starts 2000 ms in and lasts 3000 ms.
        media.scheduleBufferUnderrunAtOffset(2000, 3000);
        start(1);
        play(1);
        assertEquals(View.GONE, view("mobvista_reward_rl_finish_close").getVisibility());
        play(2);
        // By second 3, one second into the stall, the close layer shows while the play page stays.
        assertEquals(View.VISIBLE, view("mobvista_reward_rl_finish_close").getVisibility());
        assertEquals(View.VISIBLE, view("mobvista_rl_play_page").getVisibility());
    }

    @Test
    public void recreationResumesPlayAndRotationSwapsTheEndCard() throws Exception {
        start(1);
        play(3);
        controller.recreate();
        screen = controller.get();
        play(1);
        // 3 + 1 seconds played leaves 10 − 4 = 6, so recreation kept the position.
        assertEquals("6", ((TextView) view("mobvista_reward_tv_sound")).getText().toString());

        play(6);
        assertEquals(View.VISIBLE, view("mobvista_reward_end_hor").getVisibility());
        // After the end card, a switch to landscape swaps in the landscape end card with the same
        // title.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(screen.getResources().getConfiguration());
        assertEquals(View.VISIBLE, view("mobvista_reward_end_land").getVisibility());
        assertEquals(View.GONE, view("mobvista_reward_end_hor").getVisibility());
        assertEquals("Sample Game", ((TextView) view("reward_activity_ad_end_land_des_rl_title")).getText().toString());
    }
}
