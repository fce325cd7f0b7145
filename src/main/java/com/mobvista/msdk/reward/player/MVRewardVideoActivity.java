/*
 * Runs the full-screen rewarded video for one ad unit. It reads the unit id, user id and reward
 * description from the launching intent and takes the campaign from that unit's download task.
 * PlayerView plays the video, then either a preloaded web end card or a native end card built in
 * code is shown. Player events arrive through the VideoPlayerListener methods, and onPlayProgress
 * fires impressions, tracking URLs, the server reward request and the close layer by matching
 * exact positions. Every close path ends in finishAndReward, which reports the result to the
 * unit's RewardVideoCallback from RewardCache. Boolean fields serve as once-only guards shared by
 * the callbacks and background threads.
 */
package com.mobvista.msdk.reward.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.msdk.base.common.image.ImageLoadListener;
import com.mobvista.msdk.base.common.image.ImageLoader;
import com.mobvista.msdk.base.common.report.UrlReporter;
import com.mobvista.msdk.base.common.request.MvHttpListener;
import com.mobvista.msdk.base.common.request.RequestParams;
import com.mobvista.msdk.base.controller.SdkController;
import com.mobvista.msdk.base.db.CampaignDao;
import com.mobvista.msdk.base.db.DatabaseHelper;
import com.mobvista.msdk.base.db.ReportDao;
import com.mobvista.msdk.base.db.VideoDao;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.BitmapUtil;
import com.mobvista.msdk.base.utils.DeviceUtil;
import com.mobvista.msdk.base.utils.EncodeUtil;
import com.mobvista.msdk.base.utils.LogUtil;
import com.mobvista.msdk.base.utils.ResourceUtil;
import com.mobvista.msdk.base.utils.ScreenUtil;
import com.mobvista.msdk.click.ClickController;
import com.mobvista.msdk.mvjscommon.windvane.MvWindVaneWebViewListener;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneEventSender;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneWebView;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.playercommon.PlayerView;
import com.mobvista.msdk.playercommon.VideoPlayerListener;
import com.mobvista.msdk.reward.cache.RewardCache;
import com.mobvista.msdk.reward.callback.RewardVideoCallback;
import com.mobvista.msdk.reward.entity.RewardInfo;
import com.mobvista.msdk.reward.net.RewardHttpClient;
import com.mobvista.msdk.reward.setting.RewardSetting;
import com.mobvista.msdk.reward.setting.RewardSettingManager;
import com.mobvista.msdk.reward.setting.RewardUnitSetting;
import com.mobvista.msdk.reward.view.SoundImageView;
import com.mobvista.msdk.reward.view.StarLevelView;
import com.mobvista.msdk.videocommon.cache.PlayedCampaignCache;
import com.mobvista.msdk.videocommon.download.CampaignDownloadManager;
import com.mobvista.msdk.videocommon.download.CampaignDownloadTask;
import com.mobvista.msdk.videocommon.report.VideoReport;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Receives the player callbacks because initPlayerSource passes this activity to initVFPData.
 * Every callback below therefore works on the fields that initPage filled in, and most of them
 * guard against those fields being null.
 */
public class MVRewardVideoActivity extends Activity implements VideoPlayerListener {
    private PlayerView playerView;
    public ProgressBar mProgressBar;
    RelativeLayout endDescLayout;
    ImageView endHotArea;
    ImageView endBannerImage;
    ImageView endCloseButton;
    ImageView endIconImage;
    ImageView endIconBg;
    TextView endTitleText;
    LinearLayout endStarLayout;
    TextView endDescText;
    TextView endCtaText;
    LinearLayout endGrayLine;
    ImageView endShapeImage;
    int endScreenType;
    public CampaignEx mCampaign;
    private SoundImageView soundSwitch;
    private TextView countdownText;
    int videoLength;
    private RewardUnitSetting rewardConfig;
    private RewardSetting rewardSetting;
    private RelativeLayout playPageLayout;

    private WindVaneWebView endWebView;
    private RelativeLayout finishCloseLayout;
    /**
     * Last position reported by onPlayProgress. Every position-triggered action compares against
     * it with exact equality, so an action fires only if some progress tick reports exactly its
     * position.
     */
    int curPlayPosition;

    private ClickController campaignClickHandler;

    private ReportDao errorReporter;
    /**
     * Rolled once in initPage by rollRewardChance. It gates onAdShow, the onVideoAdClicked
     * notifications, the completed flag passed to onAdClose and which playState values are
     * written.
     */
    private boolean canReward;
    private CampaignDownloadTask downloadTask;
    /**
     * Campaign position at which onPlayProgress reveals the close layer during playback.
     */
    private int watchMile;
    private RewardVideoCallback rewardCallback;
    /**
     * Set only when playback reaches exactly 80 percent. Together with canReward it decides the
     * completed flag and the show-failure report in finishAndReward.
     */
    private boolean watchedMostly;
    /**
     * Keeps sendAdUrlList to one pass over the campaign's URL list for the life of this activity.
     */
    private boolean adUrlsSent;

    /**
     * Extra impression URLs keyed by playback position. sendPendingImpressions removes an entry
     * once it has been reported, so each URL goes out at most once.
     */
    private Map<Integer, String> advImpMap;

    /**
     * Created in initPage. It is used both on the UI thread and from the background threads
     * started in finishAndReward and onPlayProgress.
     */
    private UrlReporter urlReporter;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            updatePlayerLayout();
            // 通知Js切换方向
            if (!endCardReady) {
                showEndCard();
            } else {
                notifyOrientation();
                LogUtil.debug(TAG, "onConfigurationChanged");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is JSON holding the orientation plus a "param" copy of itself, taken before that
     * key was added. It is Base64-encoded with NO_WRAP, so no line breaks reach the
     * JavaScript event.
     */
    final void notifyOrientation() {
        // Both branches build the same payload and differ only in the orientation value. That
        // value comes from isScreenChange, so an undefined orientation is sent as landscape.
        if (isScreenChange()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orientation", "landscape");
                jsonObject.put("param", jsonObject.toString());

                String paramStr = jsonObject.toString();
                LogUtil.info(TAG, "通知h5 orientation======:" + paramStr);
                String str = Base64.encodeToString(paramStr.getBytes(), Base64.NO_WRAP);
                WindVaneEventSender.getInstance().fireEvent(endWebView, "orientation", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orientation", "portrait");
                jsonObject.put("param", jsonObject.toString());

                String paramStr = jsonObject.toString();
                LogUtil.info(TAG, "通知h5 orientation=====:" + paramStr);
                String str = Base64.encodeToString(paramStr.getBytes(), Base64.NO_WRAP);
                WindVaneEventSender.getInstance().fireEvent(endWebView, "orientation", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void updatePlayerLayout() {
        try {
            // In landscape the player fills its parent. In portrait it keeps a full-width 16:9 box
            // centred in the layout.
            if (isScreenChange()) {
                RelativeLayout.LayoutParams innerParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                innerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                innerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.setLayoutParams(innerParams);
            } else {
                RelativeLayout.LayoutParams innerParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                innerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Uses integer arithmetic: a 1080 px wide screen gives 1080 * 9 / 16 = 9720 / 16 =
                // 607 px, with the fraction dropped.
                innerParams.height = screenWidth * 9 / 16;
                innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                playerView.setLayoutParams(innerParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "oncreate");

        // The layout and views are resolved by resource name through ResourceUtil. The end-card
        // code below checks for an id of 0 before each lookup, but these play-page views are used
        // without such checks.
        setContentView(ResourceUtil.getInstance(this).getLayoutId("mobvista_reward_activity_mvrewardvideo"));

        // Flags the shared download manager as showing an ad while this activity runs. The null
        // check covers a manager that has not been created.
        if (CampaignDownloadManager.getInstance() != null) {
            CampaignDownloadManager.getInstance().setShowing(true);
        }

        playerView = (PlayerView) findViewById(ResourceUtil.getInstance(this).getId("mobvista_reward_vfpv"));
        endWebView = (WindVaneWebView) findViewById(ResourceUtil.getInstance(this).getId("mobvista_reward_wv_screen"));
        soundSwitch = (SoundImageView) findViewById(ResourceUtil.getInstance(this).getId("mobvista_reward_sound_switch"));
        countdownText = (TextView) findViewById(ResourceUtil.getInstance(this).getId("mobvista_reward_tv_sound"));
        playPageLayout = (RelativeLayout) findViewById(ResourceUtil.getInstance(this).getId("mobvista_rl_play_page"));
        finishCloseLayout = (RelativeLayout) findViewById(ResourceUtil.getInstance(this).getId("mobvista_reward_rl_finish_close"));
        mProgressBar = (ProgressBar) findViewById(ResourceUtil.getInstance(this).getId("mobvista_reward_pb"));
        // Sizing needs only the orientation and the player view, so it runs before any intent data
        // is read.
        updatePlayerLayout();
        // 获得传入的参数
        Intent intent = getIntent();
        // A missing intent leaves the unit id null. initPage then finds no download task, playback
        // init fails and the end page path is taken.
        if (intent != null) {
            mUnitId = intent.getStringExtra(INTENT_UNITID);
            userId = intent.getStringExtra(INTENT_USERID);
            rewardParam = intent.getStringExtra(INTENT_REWARD);
        }
        // On re-creation the saved status decides the path. A play-page save replays from the
        // saved position. A finish-page save shows only the close layer, without playback. Any
        // other saved value sets up nothing.
        if (savedInstanceState != null) {
            destroyStatus = savedInstanceState.getInt("destroy_status");
            savedPlayProgress = savedInstanceState.getInt(BUNDLE_PLAY_PROGRESS);
            switch (destroyStatus) {
                case DESTORY_VIEW_PAGE:
                    initPage(DESTORY_VIEW_PAGE);
                    bindClickListeners();
                    playVideo();
                    break;
                case DESTORY_FINISH_PAGE:
                    initPage(DESTORY_FINISH_PAGE);
                    bindClickListeners();
                    break;
                default:
                    break;
            }
            LogUtil.info(TAG, "saveStatus:" + destroyStatus);
        } else {
            // On a fresh launch, status 0 falls to initPage's default branch, and playVideo starts
            // at savedPlayProgress, which is still 0.
            initPage(0);
            bindClickListeners();
            playVideo();
        }

    }

    /**
     * Returns false only for portrait. Landscape, an undefined orientation and any exception all
     * return true, so callers treat everything that is not portrait as landscape.
     */
    public boolean isScreenChange() {
        try {
            Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.info(TAG, "onSaveInstanceState()");
        if (outState != null) {
            if (playPageLayout.getVisibility() == View.VISIBLE) {
                outState.putInt("destroy_status", DESTORY_VIEW_PAGE);
                outState.putInt(BUNDLE_PLAY_PROGRESS, playerView.getCurPosition());
            } else {
                outState.putInt("destroy_status", DESTORY_FINISH_PAGE);
            }
        }
    }

    /**
     * Loads the settings, click controller, reward description and callback, rolls the reward,
     * sets page visibility for the given status and pulls the campaign from the unit's download
     * task. Everything runs inside one try block. An exception part-way through leaves the later
     * fields null, and initPlayerSource then reports a failed init.
     */
    private void initPage(int destroyStatus) {
        try {
            RewardSettingManager.getInstance();
            rewardSetting = RewardSettingManager.getRewardSetting();
            urlReporter = new UrlReporter(this);

            campaignClickHandler = new ClickController(this, mUnitId);
            // 获取配置文件
            RewardSettingManager.getInstance();
            // The unit setting is looked up by app id and unit id and can be null.
            // rollRewardChance then denies the reward, and the pre-click check below takes its
            // no-setting branch.
            rewardConfig = RewardSettingManager.getUnitSetting(SdkController.getInstance().getAppId(), mUnitId);
            try {
                // A failed parse leaves rewardInfo null. onAdClose then receives null as the
                // reward description.
                rewardInfo = RewardInfo.parse(rewardParam);
            } catch (Exception e) {
                e.printStackTrace();
            }

            errorReporter = ReportDao.getInstance(DatabaseHelper.getInstance(this));

            // Callbacks are registered per unit id in the shared RewardCache map. Without a match
            // rewardCallback stays null, and every callback site checks for that.
            if (RewardCache.listenerMap != null && !TextUtils.isEmpty(mUnitId)
                    && RewardCache.listenerMap.containsKey(mUnitId)) {
                rewardCallback = RewardCache.listenerMap.get(mUnitId);
            }

            // 初始化是否会有奖励
            canReward = rollRewardChance();

            // A restored finish page hides the video page and shows only the close layer. Every
            // other status shows the video page with the sound icon in its on state.
            switch (destroyStatus) {
                case DESTORY_VIEW_PAGE:
                    playPageLayout.setVisibility(View.VISIBLE);
                    soundSwitch.setSoundStatus(true);
                    break;
                case DESTORY_FINISH_PAGE:
                    playPageLayout.setVisibility(View.GONE);
                    finishCloseLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    playPageLayout.setVisibility(View.VISIBLE);
                    soundSwitch.setSoundStatus(true);
                    break;

            }
            // 拿当前单元的downloadtask
            boolean hasUnitId = false;
            // downloadTask and mCampaign stay null for a missing unit id, and then playback init
            // fails and the end page is shown.
            if (mUnitId != null && !TextUtils.isEmpty(mUnitId.trim()) && !"null".equals(mUnitId)) {
                hasUnitId = true;
            }
            if (hasUnitId) {
                downloadTask = CampaignDownloadManager.getInstance().getTask(mUnitId);
            }
            if (downloadTask != null) {
                downloadTask.getState();
                // 从downloadTask里拿campaign
                mCampaign = downloadTask.getCampaign();
                if (mCampaign != null) {
                    // The web end card starts loading while the video plays, and only when the
                    // campaign has both an end-screen URL and an image URL. endCardReady flips in
                    // onPageFinished and later decides between the web card and the native card.
                    if (mCampaign != null && !TextUtils.isEmpty(mCampaign.getEndScreenUrl()) && !TextUtils.isEmpty(mCampaign.getImageUrl())) {
                        LogUtil.debug(TAG, "=====endurl:" + mCampaign.getEndScreenUrl());
                        endWebView.loadUrl(mCampaign.getEndScreenUrl());
                        endWebView.setWebViewListener(new MvWindVaneWebViewListener() {
                            @Override
                            public void onPageFinished(WebView webView, String s) {
                                if (endWebView != null && downloadTask != null) {
                                    LogUtil.info(TAG, "=====endcardPageFInish");
                                    endCardReady = true;
                                }
                            }

                            @Override
                            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

                            }

                            @Override
                            public void onReceivedError(WebView webView, int i, String s, String s1) {

                            }

                            @Override
                            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

                            }

                            @Override
                            public void shouldOverrideUrlLoading(WebView webView, String s) {

                            }
                        });
                    }
                    // Copies per-campaign values that the player callbacks read. The click and
                    // notice URLs are the targets for onPlayError's error report.
                    watchMile = mCampaign.getWatchMile();
                    advImpMap = mCampaign.getAdvImpList();
                    videoLength = mCampaign.getVideoLength();
                    clickUrl = mCampaign.getClickURL();
                    noticeUrl = mCampaign.getNoticeUrl();
                    endScreenType = mCampaign.getBty();
                    if (mCampaign != null) {
                        try {
                            RewardSettingManager.getInstance();
                            // Pre-click has two routes, and the campaign must allow pre-click in
                            // both. With a unit setting, the click type resolved from the unit's
                            // click mode must be 1. Without a setting, the campaign's own ttc type
                            // must be 1.
                            if (RewardSettingManager.getUnitSetting(SdkController.getInstance().getAppId(), mUnitId) != null) {
                                if (ClickController.resolveClickType(rewardConfig.getClickMode(), mCampaign) == 1) {
                                    if (mCampaign.isPreClick() && campaignClickHandler != null) {
                                        campaignClickHandler.preClick(mCampaign, 1);
                                    }
                                }
                            } else {
                                if (mCampaign.isPreClick() && mCampaign.getTtc_type() == 1 && campaignClickHandler != null) {    // 播放前点击
                                    campaignClickHandler.preClick(mCampaign, 1);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    String clickUrl;
    String noticeUrl;
    private boolean impressionSent = false;

    /**
     * Only the impression URL report is guarded by impressionSent. The database insert thread and
     * the played-id record run on every call, which with a tImp of 0 means on every progress tick.
     */
    private void sendImpression() {
        try {
            if (mCampaign != null && !TextUtils.isEmpty(mCampaign.getImpressionURL()) && !impressionSent) {
                urlReporter.report(mCampaign.getImpressionURL());
                impressionSent = true;
            }
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        CampaignDao.getInstance(DatabaseHelper.getInstance(MVRewardVideoActivity.this))
                                .insert(mCampaign.getId());
                    } catch (Exception e) {
                        LogUtil.info(TAG, "campain can't insert db");
                    }
                }
            })).start();
            try {
                // Records the campaign id as played under this unit in the shared RewardCache map.
                // This is skipped when either id is empty.
                if (RewardCache.playedCampaignMap != null && mCampaign != null && !TextUtils.isEmpty(mUnitId) && !TextUtils.isEmpty(mCampaign.getId())) {
                    RewardCache.addPlayedCampaignId(mUnitId, mCampaign.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void bindClickListeners() {
        try {
            // Tapping the video goes through adClickListener, which routes the click through the
            // click controller.
            playerView.setOnClickListener(adClickListener);
            this.soundSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (playerView != null) {
                            // The icon's status and the player's sound are switched together, so
                            // the icon always shows what the player is doing.
                            if (soundSwitch.getStatus()) {
                                soundSwitch.setSoundStatus(false);
                                playerView.closeSound();
                            } else {
                                soundSwitch.setSoundStatus(true);
                                playerView.openSound();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            finishCloseLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // finish() only schedules the close, so the player release and finishAndReward
                    // below still run within this click.
                    MVRewardVideoActivity.this.finish();
                    if (playerView != null) {
                        playerView.release();
                    }
                    finishAndReward();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every close path: the close layer, the end-card close button, the back key on the
     * end page, and showEndCard when there is no image. It releases the player and reports the
     * outcome. Once per activity, it also sends the only-impression URL on a background thread.
     */
    private void finishAndReward() {
        if (playerView != null) {
            playerView.release();
        }

        // When the roll denied the reward but the user watched past 80 percent, the callback first
        // gets a show failure, then the close callback with completed false.
        if (!canReward && watchedMostly && rewardCallback != null) {
            rewardCallback.onShowFail("mediaplayer cannot play");
        }

        // completed is true only when both flags hold. For example, canReward true but closed at
        // half way gives onAdClose(false, rewardInfo).
        if (canReward && watchedMostly) {
            callBackReward(true);
        } else {
            callBackReward(false);
        }
        try {
            // taskStarted is shared with the report-percent step in onPlayProgress, so whichever
            // runs first sends the only-impression URL. The global onlyImpressionMap also skips
            // URLs already reported by any activity. When the map is null, the URL is still
            // reported but not recorded.
            if (!taskStarted) {
                taskStarted = true;
                new Thread() {
                    @Override
                    public void run() {
                        if (mCampaign != null && !TextUtils.isEmpty(mCampaign.getOnlyImpressionURL())) {
                            try {
                                if (RewardCache.onlyImpressionMap == null || !RewardCache.onlyImpressionMap.containsKey(mCampaign.getOnlyImpressionURL())) {
                                    if (RewardCache.onlyImpressionMap != null)
                                        RewardCache.onlyImpressionMap.put(mCampaign.getOnlyImpressionURL(), System.currentTimeMillis());
                                    urlReporter.report(mCampaign.getOnlyImpressionURL());
                                    recordCampaignPlay();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * With probability p below 1, a uniform draw in [0,1) above p denies the reward. For p = 0.3,
     * a draw of 0.45 denies and a draw of 0.2 grants, so about 30 percent of shows are rewarded.
     * Exactly 1 always grants; a missing unit setting or an exception always denies.
     */
    private boolean rollRewardChance() {
        boolean result = true;
        try {
            if (rewardConfig != null && rewardConfig.getRewardProbability() == 1) {
                // 概率1代表一定有奖励
            } else if (rewardConfig != null && rewardConfig.getRewardProbability() != 1) {
                float f = (float) rewardConfig.getRewardProbability();
                float roundLimit = new Random().nextFloat();
                if (roundLimit > f) {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Set only by the web view's onPageFinished. showEndPage and onConfigurationChanged read it to
     * choose between the web card and the native card.
     */
    boolean endCardReady;
    /**
     * Written from canReward. It is 2 or 4 while playing or after an error, and 1 or 3 once 80
     * percent is reached.
     */
    int playState = 0;
    private static final String TAG = "MVRewardVideoActivity";
    /**
     * Shared once-only guard for the only-impression thread started by finishAndReward or by the
     * report-percent step in onPlayProgress.
     */
    private boolean taskStarted;
    /**
     * Set by showEndPage. showEndCard does nothing until it is true, so a rotation during playback
     * does not build the native card early.
     */
    private boolean finishPending = false;
    public static final String BUNDLE_PLAY_PROGRESS = "exit_play_progress";
    public static final String ORIENTATION = "orientation";
    /**
     * Intent extra keys the launcher must use. The reward extra is the raw string handed to
     * RewardInfo.parse.
     */
    public static final String INTENT_UNITID = "unitId";
    public static final String INTENT_USERID = "userId";
    public static final String INTENT_REWARD = "reward";
    String userId;
    private String rewardParam;
    /**
     * Limits onShowFail from onPlayError to one call per activity.
     */
    private boolean errorReported;
    /**
     * Position restored from the saved bundle and passed to playVideo. It is 0 on a fresh launch.
     */
    private int savedPlayProgress;
    private RewardInfo rewardInfo;
    public String mUnitId;
    /**
     * 0 on a fresh launch, otherwise the restored status. onPlayProgress sends the timed
     * only-impression URL only when it is 0.
     */
    private int destroyStatus;
    public static final int COMPLETED_FINISH = 1;
    public static final int NOT_COMPLAY_FINISH = 2;
    /**
     * onSaveInstanceState writes these two values to the bundle, and onCreate and initPage switch
     * on them.
     */
    public static final int DESTORY_VIEW_PAGE = 1;
    public static final int DESTORY_FINISH_PAGE = 2;
    public static final int COMPLETED_FINISH_BUCKLE = 3;
    public static final int NOT_COMPLAY_FINISH_BUCKLE = 4;


    /**
     * Returns false as soon as the player view, download task or campaign is missing, or when no
     * usable URL is found. playVideo then skips playback and goes to the end page.
     */
    private boolean initPlayerSource() {
        String playURL;
        boolean isPlayReady = false;
        try {
            if (playerView == null) {
                LogUtil.debug(TAG, "playerView is null");
                return isPlayReady;
            }
            if (downloadTask == null) {
                LogUtil.debug(TAG, "==========mCampaignDownLoadTask is null");
                return isPlayReady;
            }

            if (mCampaign == null) {
                LogUtil.debug(TAG, "campaign is null");
                return isPlayReady;
            }
            //获取播放地址，已下载好用本地数据，未下载好用url
            int status = downloadTask.getState();
            // In state 5 the task's local file is preferred. The remote URL is used instead when
            // the path is blank, is the literal "null", or the file no longer exists. Every other
            // state streams the remote URL.
            if (status == 5) {
                playURL = downloadTask.getVideoLocalPath();
                LogUtil.debug(TAG, "已下载完成拿本地地址");
                boolean noLocalPath = true;
                if (playURL != null && !TextUtils.isEmpty(playURL.trim()) && !"null".equals(playURL)) {
                    noLocalPath = false;
                }
                if (noLocalPath || !new File(playURL).exists()) {
                    LogUtil.debug(TAG, "下载完了 但是本地地址不存在 拿网络地址");
                    playURL = mCampaign.getVideoUrlEncode();
                }
            } else {
                LogUtil.debug(TAG, "尚未下载完成 直接拿网络地址");
                playURL = mCampaign.getVideoUrlEncode();
            }

            boolean noPlayUrl = true;
            if (playURL != null && !TextUtils.isEmpty(playURL.trim()) && !"null".equals(playURL)) {
                noPlayUrl = false;
            }
            if (!noPlayUrl) {
                //初始化播放器
                isPlayReady = playerView.initVFPData(playURL, mCampaign.getVideoUrlEncode(), this);

                if (isPlayReady) {
                    // The buffering parameter comes from the global vcct setting, which getVcct
                    // returns as 0 when the settings are not loaded yet.
                    playerView.initBufferIngParam(getVcct());
                }
            } else {
                LogUtil.debug(TAG, "url is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPlayReady;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (playPageLayout.getVisibility() ==View.VISIBLE) {
                if (playerView != null) {
                    playerView.onResume();
                }
            }

            LogUtil.debug(TAG, "onresume");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (playerView != null) {
                playerView.onPause();
                LogUtil.debug(TAG, "==onpause==");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (playPageLayout.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finishAndReward();
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * On init failure the end page is shown, which itself finishes and reports when the campaign
     * has no image. Before a successful start the task is marked not ended, and playback seeks to
     * savedPlayProgress.
     */
    private void playVideo() {
        boolean isPlayReady = initPlayerSource();
        if (!isPlayReady) {
            LogUtil.debug(TAG, "player init failed");
            showEndPage();
        } else {

            if (playerView != null && downloadTask != null) {
                downloadTask.setPlayEnded(false);
                playerView.playVideo(this.savedPlayProgress);
            } else {
                LogUtil.debug(TAG, "播放失败");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (playerView != null) {
                playerView.release();
            }
            if (campaignClickHandler != null) {
                campaignClickHandler.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showEndPage() {
        // Set before anything else, so showEndCard, called below or later from
        // onConfigurationChanged, is allowed to build the native card.
        finishPending = true;
        try {
            // A loaded web card is shown together with the close layer. Otherwise the native card
            // is built, or the activity finishes and reports when there is no image.
            if (endCardReady) {
                playPageLayout.setVisibility(View.GONE);
                endWebView.setVisibility(View.VISIBLE);
                finishCloseLayout.setVisibility(View.VISIBLE);
            } else {
                playPageLayout.setVisibility(View.GONE);
                showEndCard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both orientation layouts are looked up. The one matching the current orientation is filled
     * by setupEndCard and the other is hidden. With no campaign image, the activity finishes and
     * reports instead.
     */
    private void showEndCard() {
        if (finishPending) {
            if (mCampaign != null && !TextUtils.isEmpty(mCampaign.getImageUrl())) {
                int eLayout = ResourceUtil.getInstance(this).getId("mobvista_reward_end_land");
                View landView = null;
                if(eLayout != 0){
                    landView = findViewById(eLayout);
                }
                eLayout = ResourceUtil.getInstance(this).getId("mobvista_reward_end_hor");
                View horView = null;
                if(eLayout != 0){
                    horView = findViewById(eLayout);
                }
                if (isScreenChange()) {
                    if (landView != null) {
                        setupEndCard(true, landView);
                    }
                    if (horView != null) {
                        horView.setVisibility(View.GONE);
                    }
                } else {
                    if (landView != null) {
                        landView.setVisibility(View.GONE);
                    }
                    if (horView != null) {
                        setupEndCard(false, horView);
                    }
                }

            } else {
                finish();
                finishAndReward();
            }
        }
    }


    /**
     * Builds the native end card in code, sized from the screen width and fixed dp values. A tap
     * anywhere on the card view goes to clickTracking, and the close button finishes and reports.
     * Each sub-view is looked up by name, and most are touched only when found.
     */
    private void setupEndCard(boolean isLand, View v) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTracking();
            }
        });

        RelativeLayout.LayoutParams hotAreaParams;
        // top and middle are scratch variables that are reassigned for several later dimensions.
        // Here both are 30 dp, for a square hot area in both orientations.
        int top = ScreenUtil.dip2px(getApplicationContext(), 30.0F);
        int middle = ScreenUtil.dip2px(getApplicationContext(), 30.0F);

        if (isLand) {
            hotAreaParams = new RelativeLayout.LayoutParams(top, middle);
            int idHotArea = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_hot");
            if(idHotArea != 0){
                endHotArea = (ImageView) findViewById(idHotArea);
            }
        } else {
            hotAreaParams = new RelativeLayout.LayoutParams(top, middle);
            int idHotArea = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_hot");
            if(idHotArea != 0){
                endHotArea = (ImageView) findViewById(idHotArea);
            }
        }
        if(endHotArea != null){
            endHotArea.setLayoutParams(hotAreaParams);
        }

        int def = 0;
        int defImg = 0;
        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_img_rl_img");
            defImg = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_shape");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_img_rl_img");
        }
        if(def != 0){
            endBannerImage = (ImageView) findViewById(def);
        }
        if(defImg != 0){
            endShapeImage = (ImageView) findViewById(defImg);
        }

        int h;
        int w;
        RelativeLayout.LayoutParams layoutParams = null;
        RelativeLayout.LayoutParams layoutParams2 = null;

        // Worked example for a 1920 px wide landscape screen: h = 1920 / 5 * 3 = 1152 and w = 1152
        // / 1200 * 627 = 601.92, truncated to 601.
        float windowWidth = ScreenUtil.getScreenWidth(this);
        if (isLand) {
            h = (int) ((windowWidth / 5.0f) * 3f);
            w = (int) ((windowWidth / 5.0f) * 3f / 1200f * 627f);
            // The constructor takes width first, so the banner is h wide and w tall, a 1200:627
            // box.
            layoutParams = new RelativeLayout.LayoutParams(h, w);
            int shapeW = ScreenUtil.dip2px(getApplicationContext(), 20.0F);
            int shapeH = -1;
            // A 20 dp shape strip is placed with a left margin of 1152 minus its width, so its
            // right edge meets the banner's right edge.
            int ml = (int) ((windowWidth / 5.0f) * 3 - shapeW);
            layoutParams2 = new RelativeLayout.LayoutParams(shapeW, shapeH);
            layoutParams2.leftMargin = ml;
        } else {
            // On a 1080 px wide portrait screen, the banner is 1080 wide and 1080 / 1200 * 627 =
            // 564.3, truncated to 564 px tall.
            h = (int) windowWidth;
            w = (int) (windowWidth / 1200f * 627f);

            layoutParams = new RelativeLayout.LayoutParams(h, w);
        }
        if(endBannerImage != null){
            endBannerImage.setLayoutParams(layoutParams);
        }
        if (layoutParams2 != null && endShapeImage != null) {
            endShapeImage.setLayoutParams(layoutParams2);
        }

        ImageLoadListener imageListener = new ImageLoadListener() {

            @Override
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (bitmap != null && endBannerImage != null) {
                    endBannerImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailedLoad(String message, String url) {

            }
        };

        // The banner image loads asynchronously. It is applied only when a bitmap arrives and the
        // banner view was found; a failure leaves the view empty.
        ImageLoader.getInstance(this).load(mCampaign.getImageUrl(), imageListener);
        // In landscape the description panel takes the remaining two fifths of the width, for
        // example 768 px of 1920, and sits right of the shape strip. In portrait no panel id is
        // used, so it is not looked up.
        h = (int) (2.0f * (windowWidth / 5.0f));

        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl");
        } else {
            def = 0;
        }
        if(def != 0){
            endDescLayout = (RelativeLayout) findViewById(def);
        }
        w = RelativeLayout.LayoutParams.MATCH_PARENT;
        middle = RelativeLayout.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams resHot;
        if (isLand) {
            resHot = new RelativeLayout.LayoutParams(h, middle);
            if (defImg != 0) {
                resHot.addRule(RelativeLayout.RIGHT_OF, defImg);
            }
        } else {
            resHot = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        if(endDescLayout != null){
            endDescLayout.setLayoutParams(resHot);
        }
        top = ScreenUtil.dip2px(getApplicationContext(), 30.0F);
        middle = ScreenUtil.dip2px(getApplicationContext(), 9.0F);

        // The close button is a 30 dp square, aligned to the parent's right with 9 dp margins on
        // all sides and 7 dp of inner padding.
        RelativeLayout.LayoutParams layoutCloseParam = new RelativeLayout.LayoutParams(top, top);
        layoutCloseParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutCloseParam.setMargins(middle, middle, middle, middle);

        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_colse");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_colse");
        }
        if(def != 0){
            endCloseButton = (ImageView)findViewById(def);
        }
        if (endCloseButton != null) {
            int closePadding = ScreenUtil.dip2px(getApplicationContext(), 7.0F);
            endCloseButton.setLayoutParams(layoutCloseParam);
            endCloseButton.setPadding(closePadding, closePadding, closePadding, closePadding);
            endCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MVRewardVideoActivity.this.finish();
                    finishAndReward();
                }
            });
        }

        // The icon background is an 88 dp square in landscape or a 90 dp square in portrait,
        // centred horizontally with a top margin of 28 or 33 dp.
        if (isLand) {
            w = ScreenUtil.dip2px(getApplicationContext(), 88.0F);
            middle = ScreenUtil.dip2px(getApplicationContext(), 88.0F);
            resHot = new RelativeLayout.LayoutParams(w, middle);
            h = ScreenUtil.dip2px(getApplicationContext(), 28.0F);
            resHot.topMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            w = ScreenUtil.dip2px(getApplicationContext(), 90.0F);
            middle = ScreenUtil.dip2px(getApplicationContext(), 90.0F);
            resHot = new RelativeLayout.LayoutParams(w, middle);
            h = ScreenUtil.dip2px(getApplicationContext(), 33.0F);
            resHot.topMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_icon_bg");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_icon_bg");
        }
        // the icon and the title are positioned relative to the icon background
        int iconBgDef = def;
        if(def != 0){
            endIconBg = (ImageView) findViewById(def);
        }
        endIconBg.setLayoutParams(resHot);

        // The icon is aligned to the top of its background and pushed down by 16 dp in landscape
        // or 18 dp in portrait, so it sits inside the background square.
        if (isLand) {
            w = ScreenUtil.dip2px(getApplicationContext(), 57.0F);
            middle = ScreenUtil.dip2px(getApplicationContext(), 57.0F);
            resHot = new RelativeLayout.LayoutParams(w, middle);
            h = ScreenUtil.dip2px(getApplicationContext(), 16.0F);
            resHot.topMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            resHot.addRule(RelativeLayout.ALIGN_TOP, iconBgDef);
        } else {
            w = ScreenUtil.dip2px(getApplicationContext(), 56.0F);
            middle = ScreenUtil.dip2px(getApplicationContext(), 56.0F);
            resHot = new RelativeLayout.LayoutParams(w, middle);
            h = ScreenUtil.dip2px(getApplicationContext(), 18.0F);
            resHot.topMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            resHot.addRule(RelativeLayout.ALIGN_TOP, iconBgDef);
        }
        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_icon");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_icon");
        }
        if(def != 0){
            endIconImage = (ImageView) findViewById(def);
        }
        if(endIconImage != null){
            endIconImage.setLayoutParams(resHot);
        }

        ImageLoadListener iconListener = new ImageLoadListener() {

            @Override
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (bitmap != null && endIconImage != null) {
                    // The icon's corners are rounded with an 8 dp radius before it is shown.
                    Bitmap roundBitmap = BitmapUtil.roundCorner(bitmap, ScreenUtil.dip2px(getApplicationContext(), 8.0F));
                    endIconImage.setImageBitmap(roundBitmap);
                }
            }

            @Override
            public void onFailedLoad(String message, String url) {

            }
        };

        ImageLoader.getInstance(this).load(mCampaign.getIconUrl(), iconListener);

        if (isLand) {
            w = RelativeLayout.LayoutParams.WRAP_CONTENT;
            middle = RelativeLayout.LayoutParams.WRAP_CONTENT;
            resHot = new RelativeLayout.LayoutParams(w, middle);
            top = ScreenUtil.dip2px(getApplicationContext(), 15.0F);
            resHot.topMargin = top;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            resHot.addRule(RelativeLayout.BELOW, iconBgDef);
        } else {
            w = RelativeLayout.LayoutParams.WRAP_CONTENT;
            middle = RelativeLayout.LayoutParams.WRAP_CONTENT;
            resHot = new RelativeLayout.LayoutParams(w, middle);
            top = ScreenUtil.dip2px(getApplicationContext(), 18.0F);
            resHot.topMargin = top;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            resHot.addRule(RelativeLayout.BELOW, iconBgDef);
        }
        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_title");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_title");
        }
        if(def != 0){
            endTitleText = (TextView) findViewById(def);
        }
        if (mCampaign != null && endTitleText != null) {
            endTitleText.setLayoutParams(resHot);
            if (isLand) {
                // The sp size is converted to pixels and applied with COMPLEX_UNIT_PX, so it is
                // not scaled a second time. A result of 0 keeps the layout's own size.
                top = ScreenUtil.sp2px(getApplicationContext(), 21.0F);
            } else {
                top = ScreenUtil.sp2px(getApplicationContext(), 24.0F);
            }
            if (top != 0) {
                endTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, top);
            }
            endTitleText.setText(mCampaign.getAppName());
        }

        // add starview
        w = RelativeLayout.LayoutParams.WRAP_CONTENT;
        middle = ScreenUtil.dip2px(getApplicationContext(), 20.0F);
        resHot = new RelativeLayout.LayoutParams(w, middle);
        h = ScreenUtil.dip2px(getApplicationContext(), 5.0F);
        resHot.topMargin = h;
        resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // def still holds the title's id here, so the star row is placed below the title.
        resHot.addRule(RelativeLayout.BELOW, def);
        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_star");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_star");
        }
        if(def != 0){
            endStarLayout = (LinearLayout) findViewById(def);
        }
        if (mCampaign != null && endStarLayout != null) {
            endStarLayout.setLayoutParams(resHot);
            endStarLayout.removeAllViews();
            addStarViews(endStarLayout, mCampaign);
        }
        // end starview

        w = RelativeLayout.LayoutParams.WRAP_CONTENT;
        middle = RelativeLayout.LayoutParams.WRAP_CONTENT;
        resHot = new RelativeLayout.LayoutParams(w, middle);
        if (isLand) {
            h = ScreenUtil.dip2px(getApplicationContext(), 30.0F);
            resHot.leftMargin = h;
            resHot.rightMargin = h;
            h = ScreenUtil.dip2px(getApplicationContext(), 12.0F);
            resHot.topMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // def now holds the star row's id, so the description text goes below the stars.
            resHot.addRule(RelativeLayout.BELOW, def);
        } else {
            h = ScreenUtil.dip2px(getApplicationContext(), 24.0F);
            resHot.leftMargin = h;
            resHot.rightMargin = h;
            h = ScreenUtil.dip2px(getApplicationContext(), 30.0F);
            resHot.topMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            resHot.addRule(RelativeLayout.BELOW, def);
        }
        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_des");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_des");
        }
        if(def != 0){
            endDescText = (TextView) findViewById(def);
        }
        if (mCampaign != null && endDescText != null) {
            endDescText.setLayoutParams(resHot);
            if (isLand) {
                h = ScreenUtil.sp2px(getApplicationContext(), 15.0F);
            } else {
                h = ScreenUtil.sp2px(getApplicationContext(), 18.0F);
            }
            if (h != 0) {
                endDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h);
            }
            endDescText.setText(mCampaign.getAppDesc());
        }

        w = RelativeLayout.LayoutParams.MATCH_PARENT;
        middle = ScreenUtil.dip2px(getApplicationContext(), 1.0F);
        resHot = new RelativeLayout.LayoutParams(w, middle);
        if (isLand) {
            h = ScreenUtil.dip2px(getApplicationContext(), 20.0F);
            resHot.topMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The one-pixel-high gray line goes below the description, whose id def holds at this
            // point.
            resHot.addRule(RelativeLayout.BELOW, def);
        } else {
            h = ScreenUtil.dip2px(getApplicationContext(), 60.0F);
            resHot.topMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            resHot.addRule(RelativeLayout.BELOW, def);

        }
        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_gray_line");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_gray_line");
        }
        if(def != 0){
            endGrayLine = (LinearLayout) findViewById(def);
        }
        if(endGrayLine != null){
            endGrayLine.setLayoutParams(resHot);
        }

        if (isLand) {
            w = ScreenUtil.dip2px(getApplicationContext(), 248.0F);
            middle = ScreenUtil.dip2px(getApplicationContext(), 40.0F);
            resHot = new RelativeLayout.LayoutParams(w, middle);
            h = ScreenUtil.dip2px(getApplicationContext(), 15.0F);
            resHot.topMargin = h;
            resHot.rightMargin = h;
            resHot.leftMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The call-to-action text is placed below the gray line. It is 248 dp wide in
            // landscape or 336 dp wide in portrait, and 40 dp high.
            resHot.addRule(RelativeLayout.BELOW, def);
        } else {
            w = ScreenUtil.dip2px(getApplicationContext(), 336.0F);
            middle = ScreenUtil.dip2px(getApplicationContext(), 40.0F);
            resHot = new RelativeLayout.LayoutParams(w, middle);
            h = ScreenUtil.dip2px(getApplicationContext(), 12.0F);
            resHot.topMargin = h;
            resHot.rightMargin = h;
            resHot.leftMargin = h;
            resHot.addRule(RelativeLayout.CENTER_HORIZONTAL);
            resHot.addRule(RelativeLayout.BELOW, def);
        }
        if (isLand) {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_land_des_rl_cta");
        } else {
            def = ResourceUtil.getInstance(this).getId("reward_activity_ad_end_hor_des_rl_cta");
        }
        if(def != 0){
            endCtaText = (TextView) findViewById(def);
        }
        if (mCampaign != null && endCtaText != null) {
            endCtaText.setLayoutParams(resHot);
            endCtaText.setText(mCampaign.getAdCall());
        }

        // The card is made visible only after every part has been sized and filled.
        v.setVisibility(View.VISIBLE);
    }

    /**
     * add star views, at least four of five are lit
     */
    private void addStarViews(LinearLayout stars_layout, Campaign campaign) {
        // The rating is truncated and raised to at least 4. A rating of 3.2 becomes 3, then 4,
        // giving four lit stars and one unlit. A rating of 4.9 also gives four. A rating of 5 or
        // more lights all five.
        if (stars_layout != null && campaign != null) {
            int i = 0;
            int star_num = 4;
            float rating = campaign.getRating();
            boolean state = true;
            star_num = (int) rating;
            if (star_num <= 4) {
                star_num = 4;
            }

            while (i < 5) {
                StarLevelView starView;
                if (i < star_num) {
                    starView = new StarLevelView(this);
                    starView.setState(state);
                } else {
                    starView = new StarLevelView(this);
                    starView.setState(false);
                }
                stars_layout.addView(starView);
                i++;
            }
        }
    }

    /**
     * For a map of {5: urlA, 10: urlB}, a call with time 5 reports urlA and removes it through the
     * iterator, so a later tick at 5 sends nothing. Entries with empty URLs are skipped and stay
     * in the map.
     */
    private void sendPendingImpressions(int time) {
        try {
            if (mCampaign != null && advImpMap != null && advImpMap.size() > 0) {
                Iterator<Map.Entry<Integer, String>> iterator = advImpMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> e = iterator.next();
                    Integer sec = e.getKey();
                    String u = e.getValue();
                    if (time == sec.intValue()) {
                        if (urlReporter != null && !TextUtils.isEmpty(u)) {
                            urlReporter.report(u);
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayStarted(int allDuration) {
        try {

            LogUtil.debug(TAG, "mVideoListener.onPlayStarted()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayError(String errorStr) {
        // Sets the play state, switches to the end page and reports the failure. It then files an
        // error record, marks the campaign played, drops the cached video and releases the player.
        // Each step after the end page runs even if an earlier report was skipped for missing
        // data.
        try {
            playState = 2;
            if (!canReward) {
                playState = 4;
            }
            LogUtil.debug(TAG, "mVideoListener.errorStr()");
            // 展示endpage
            showEndPage();
            // 回调rewardCallback通知error
            if (rewardCallback != null && !errorReported) {
                rewardCallback.onShowFail(errorStr);
                errorReported = true;
            }

            try {
                // The error record prefers the campaign's notice URL and falls back to the click
                // URL. When both are empty, nothing is recorded.
                if (!TextUtils.isEmpty(noticeUrl)) {
                    VideoReport report = new VideoReport("2000021", DeviceUtil.getNetworkType(this), noticeUrl, errorStr);
                    if (errorReporter != null) {
                        errorReporter.insert(report);
                    }
                } else if (!TextUtils.isEmpty(clickUrl)) {
                    VideoReport report = new VideoReport("2000021", DeviceUtil.getNetworkType(this), clickUrl, errorStr);
                    if (errorReporter != null) {
                        errorReporter.insert(report);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //记录campaign已播放过
            RewardCache.markCampaignPlayed(mUnitId, mCampaign);
            if (downloadTask != null) {
                downloadTask.setVideoShown(true);
            }

            recordCampaignPlay();

            try {
                // Deletes the cached video's database row by its remote URL and removes the local
                // file. initPlayerSource's file-exists check then sends a later show of this task
                // to the remote URL.
                if (downloadTask != null) {
                    if (downloadTask.getCampaign() != null
                            && !TextUtils.isEmpty(downloadTask.getCampaign().getVideoUrlEncode())) {
                        String url = downloadTask.getCampaign().getVideoUrlEncode();
                        VideoDao.getInstance(DatabaseHelper.getInstance(this)).deleteByUrl(url);
                    }
                    if (!TextUtils.isEmpty(downloadTask.getVideoLocalPath())) {
                        String videoLocalPath = downloadTask.getVideoLocalPath();
                        File v = new File(videoLocalPath);
                        if (v.exists() && v.isFile()) {
                            v.delete();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (CampaignDownloadManager.getInstance() != null) {
                CampaignDownloadManager.getInstance().setPlaying(false);
            }
            if (playerView != null) {
                playerView.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaySetDataSourceError(String message) {
    }

    /**
     * 回调是否播放完成
     */
    public void callBackReward(boolean completed) {
        try {
            if (rewardCallback != null) {
                rewardCallback.onAdClose(completed, rewardInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBufferTimeOut(String errorStr) {
        try {
            LogUtil.debug(TAG, "onBufferTimeOut:" + errorStr);
            // 展示关闭按钮
            finishCloseLayout.setVisibility(View.VISIBLE);
            RewardCache.markCampaignPlayed(mUnitId, mCampaign);
            if (CampaignDownloadManager.getInstance() != null) {
                CampaignDownloadManager.getInstance().setPlaying(false);
            }

            recordCampaignPlay();

            if (downloadTask != null) {
                downloadTask.setPlayEnded(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the global settings are not loaded, it starts a settings request and returns 0 for this
     * call. For example, a loaded vcct of 3.0 returns 3.
     */
    private static int getVcct() {
        int result = 0;
        try {
            RewardSettingManager.getInstance();
            RewardSetting rSetting = RewardSettingManager.getRewardSetting();
            if (rSetting == null) {
                RewardSettingManager.getInstance();
                RewardSettingManager.requestRewardSetting();
            }
            if (rSetting != null) {
                result = (int) rSetting.getVcct();
            }
            LogUtil.debug("MVRewardVideoActivity", "vcct:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds the download task's campaign, the same object mCampaign was read from in initPage, to
     * the played-campaign cache under this unit.
     */
    private void recordCampaignPlay() {
        try {
            if (PlayedCampaignCache.getInstance() != null) {
                if (downloadTask != null) {
                    CampaignEx campaign = downloadTask.getCampaign();
                    PlayedCampaignCache.getInstance().add(campaign, mUnitId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayProgress(int curPos, int allDuration) {
        try {
            // At a duration of 30 and a position of 12, the countdown text shows 18. A negative
            // difference leaves the previous text in place.
            int timeCountDown = allDuration - curPos;
            curPlayPosition = curPos;
            LogUtil.debug(TAG, "curPlayPosition:" + curPlayPosition + "timeCountDown:" + timeCountDown + " allDuration:"
                    + allDuration);
            playState = 2;
            if (!canReward) {
                playState = 4;
            }

            if (allDuration != 0) {
                countdownText.setVisibility(View.VISIBLE);
            }
            if (timeCountDown >= 0) {
                countdownText.setText(timeCountDown + "");
            }

            if (downloadTask != null) {
                downloadTask.setVideoShown(true);
            }
            // onAdShow fires on the first progress tick, and only when the reward roll succeeded.
            if (!rewardStarted && canReward && rewardCallback != null) {
                rewardCallback.onAdShow();
                rewardStarted = true;
            }

            /* 上报campaign impressionurl */
            /* tImp >0,在判断当前播放时间等于tImp时上报 */
            /* tImp=0立即上报 */
            if (mCampaign != null && mCampaign.getTImp() == 0) {
                sendImpression();
            }
            if (mCampaign != null && mCampaign.getTImp() > 0 && curPlayPosition == mCampaign.getTImp()) {
                sendImpression();
            }

      /* 只上报impressionurl处理 */
            if (mCampaign != null && rewardConfig != null && rewardConfig.getOnlyImpressionTime() >= 0
                    && rewardConfig.getOnlyImpressionTime() == curPlayPosition) {

                try {
                    if (mCampaign != null && !TextUtils.isEmpty(mCampaign.getOnlyImpressionURL())) {
                        if (RewardCache.onlyImpressionMap != null
                                && !RewardCache.onlyImpressionMap.containsKey(mCampaign.getOnlyImpressionURL()) && destroyStatus == 0) {
                            RewardCache.onlyImpressionMap.put(mCampaign.getOnlyImpressionURL(),
                                    System.currentTimeMillis());
                            urlReporter.report(mCampaign.getOnlyImpressionURL());
                            recordCampaignPlay();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

      /* 上报advimpUrl处理*/
            sendPendingImpressions(curPlayPosition);

            //上报adUrlList
            sendAdUrlList();

            // The threshold is computed in integers: a duration of 30 gives 30 * 80 / 100 = 24,
            // and a duration of 15 gives 12. The position must match exactly.
            if (curPlayPosition == allDuration * 80 / 100) {
                watchedMostly = true;
                if (canReward) {
                    playState = 1;
                } else {
                    playState = 3;
                }

                try {
                    if (mCampaign != null) {
                        RewardHttpClient mHttpCli = new RewardHttpClient(this);
                        final RequestParams params = new RequestParams();
                        // The server reward request carries the encoded user id, the reward name
                        // and amount, the unit id and the campaign's request id as the click id.
                        params.add("user_id", EncodeUtil.encode(userId));
                        params.add("cb_type", "1");
                        params.add("reward_name", rewardInfo.getName());
                        params.add("reward_amount", rewardInfo.getAmount() + "");
                        params.add("unit_id", mUnitId);
                        params.add("click_id", mCampaign.getRequestId());
                        LogUtil.info(TAG, "" + params.toParamString());
                        // The request goes to the campaign's host. A success is only logged; a
                        // failure is stored as a report containing the request parameters and the
                        // error.
                        mHttpCli.request(mCampaign.getHost() + "/addReward?", params, new MvHttpListener() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onAfterExecute(String jsonRst, int responseCode, String requestUrl, String queryString) {
                                LogUtil.debug(TAG, "onAfterExecute: " + jsonRst + " \n " + responseCode);
                            }

                            @Override
                            public void onExecuteException(String msg, int responseCode, String requestUrl, String queryString) {
                                LogUtil.debug(TAG, "onExecuteException: " + msg + " \n " + responseCode);
                                ReportDao reportDao = ReportDao.getInstance(DatabaseHelper.getInstance(MVRewardVideoActivity.this));
                                VideoReport report = new VideoReport("2000025", DeviceUtil.getNetworkType(MVRewardVideoActivity.this), params.toParamString(), msg + "data:" + queryString);
                                if (reportDao != null) {
                                    reportDao.insert(report);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With a report percent of 50 and a duration of 30, the trigger is 50 * 30 / 100 = 15.
            // The thread honours the same taskStarted and onlyImpressionMap guards as
            // finishAndReward.
            if (rewardConfig != null && curPlayPosition == rewardConfig
                    .getReportPercent() * allDuration / 100) {
                try {
                    if (!taskStarted) {
                        taskStarted = true;
                        new Thread() {
                            @Override
                            public void run() {
                                if (mCampaign != null && !TextUtils.isEmpty(mCampaign.getOnlyImpressionURL())) {
                                    try {
                                        if (RewardCache.onlyImpressionMap == null || !RewardCache.onlyImpressionMap.containsKey(mCampaign.getOnlyImpressionURL())) {
                                            if (RewardCache.onlyImpressionMap != null)
                                                RewardCache.onlyImpressionMap.put(mCampaign.getOnlyImpressionURL(), System.currentTimeMillis());
                                            urlReporter.report(mCampaign.getOnlyImpressionURL());
                                            recordCampaignPlay();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //展示关闭按钮
            if (mCampaign != null && curPos == watchMile) {
                finishCloseLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean rewardStarted = false;

    /**
     * Reports every non-empty URL in the campaign's list on the first progress tick. adUrlsSent
     * then stops later passes.
     */
    private void sendAdUrlList() {
        try {
            if (mCampaign != null && mCampaign.getAdUrlList() != null && mCampaign.getAdUrlList().size() > 0
                    && !adUrlsSent) {
                for (String u : mCampaign.getAdUrlList()) {
                    if (urlReporter != null && !TextUtils.isEmpty(u)) {
                        urlReporter.report(u);
                    }
                }
                adUrlsSent = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayCompleted() {
        try {
            LogUtil.debug(TAG, "onPlayCompleted");
            CampaignDownloadManager.getInstance().setPlaying(false);
            if (downloadTask != null) {
                downloadTask.setPlayEnded(true);
                downloadTask.markPlayed();
            }
            if (playerView != null) {
                playerView.release();
            }
            showEndPage();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both loading toggles post to the UI thread, so the redirection callbacks may call them from
     * any thread.
     */
    public void showLoading() {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on the video. The click controller runs the click, and its onAdClick notifies
     * the callback only when the reward roll succeeded and a unit id exists.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCampaign != null) {
                MvNativeHandler.NativeAdListener listener = new MvNativeHandler.NativeAdListener() {

                    @Override
                    public void onAdLoaded(List<Campaign> campaigns, int template) {
                    }

                    @Override
                    public void onAdLoadError(String message) {
                    }

                    @Override
                    public void onAdFramesLoaded(List<Frame> list) {
                    }

                    @Override
                    public void onAdClick(Campaign campaign) {
                        LogUtil.info(TAG, "camapgin click");
                        if (canReward && rewardCallback != null && !TextUtils.isEmpty(mUnitId)) {
                            rewardCallback.onVideoAdClicked(mUnitId);
                        }
                    }
                };
                campaignClickHandler.handleClick(mCampaign, listener);
            }
        }
    };


    /**
     * 追踪用户行为
     */
    public void clickTracking() {
        try {
            if (mCampaign != null) {
                boolean noUnitId = mUnitId == null || TextUtils.isEmpty(mUnitId.trim()) || "null".equals(mUnitId);

                if (!noUnitId && campaignClickHandler != null) {
                    // The tracking listener is set before the click, so the redirection start,
                    // finish and failure events can show and hide the progress bar.
                    campaignClickHandler.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {
                        @Override
                        public void onStartRedirection(Campaign campaign, String url) {
                            try {
                                LogUtil.info(TAG, "=====showloading");
                                showLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinishRedirection(Campaign campaign, String url) {
                            try {
                                hideLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRedirectionFailed(Campaign campaign, String url) {
                            hideLoading();
                        }

                        @Override
                        public boolean onInterceptDefaultLoadingDialog() {
                            return false;
                        }

                        @Override
                        public void onShowLoading(Campaign campaign) {

                        }

                        @Override
                        public void onDismissLoading(Campaign campaign) {

                        }

                        @Override
                        public void onDownloadStart(Campaign campaign) {

                        }

                        @Override
                        public void onDownloadProgress(int progress) {

                        }

                        @Override
                        public void onDownloadFinish(Campaign campaign) {

                        }
                    });
                    campaignClickHandler.click(mCampaign);
                    try {
                        LogUtil.info(TAG, "camapgin click");
                        // The clicked notification is sent right after the click starts, not after
                        // its redirection finishes, and only when the reward roll succeeded.
                        if (canReward && rewardCallback != null && !TextUtils.isEmpty(mUnitId)) {
                            rewardCallback.onVideoAdClicked(mUnitId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
