/*
 * Adapts an AdZone rewarded ad to MoPub's custom rewarded-video event, reporting each outcome
 * through MoPubRewardedVideoManager static calls keyed by this class and the zone ID.
 * checkAndInitializeSdk does no work and returns false, and getLifecycleListener returns null.
 * loadWithSdkInitialized stores the Activity and zone ID, then requests the ad from
 * AdZone.Rewarded with a listener that forwards load, fail, click, close and reward events.
 * showVideo shows the ad only when hasVideoAvailable is true and otherwise reports a load failure;
 * onInvalidate clears the request and drops the Activity.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.RewardedAdRequestListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

public class AdZoneCustomRewardedVideo extends CustomEventRewardedVideo {
    private static final String TAG = "MoPub";
    private static final String ADZONE_ID = "adZoneID";
    private static final String VERSION = "1.0.0";
    private AdRequest mAdRequest;
    private Activity mActivity;
    /**
     * Zone ID of the current load, used as the network ID in every listener callback and in
     * showVideo.
     */
    private String mAdZoneID;

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Cleared first so a load without the key does not reuse an earlier ID and instead fails
        // with ADAPTER_CONFIGURATION_ERROR.
        mAdZoneID = null;
        // Must be set before requestAdZoneRewarded, which passes it to AdZone.Rewarded.
        mActivity = activity;
        if (serverExtras.containsKey(ADZONE_ID)) {
            mAdZoneID = serverExtras.get(ADZONE_ID);
        }
        requestAdZoneRewarded(mAdZoneID);
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Returns an empty string until a request exists, because the result is declared @NonNull.
        return (mAdRequest != null) ? mAdRequest.getAdUnitID() : "";
    }

    @Override
    protected void onInvalidate() {
        if (mAdRequest != null) {
            mAdRequest.clear();
        }
        mAdRequest = null;
        mActivity = null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // False when there is no request or AdZone reports the ad not ready; showVideo makes this
        // check before calling Show.
        return (mAdRequest != null) && mAdRequest.isReadyToShow();
    }

    @Override
    protected void showVideo() {
        if (hasVideoAvailable()) {
            Log.d(TAG, "Rewarded Ad available. Showing...");
            mAdRequest.Show();
            // The start is reported right after Show is called.
            MoPubRewardedVideoManager.onRewardedVideoStarted(AdZoneCustomRewardedVideo.class, mAdZoneID);
        } else {
            // With nothing ready, MoPub is told VIDEO_NOT_AVAILABLE through the load-failure
            // callback.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class, mAdZoneID, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            Log.d(TAG, "Rewarded Ad is not available.");
        }
    }

    private void requestAdZoneRewarded(@NonNull String _adZoneId) {
        // A null or empty ID makes no request. The failure is reported under getAdNetworkId, which
        // gives the ID of any earlier request still held, or an empty string.
        if (TextUtils.isEmpty(_adZoneId)) {
            Log.d(TAG, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString() + " AdZone Ad unit ID is null or empty.");
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class, getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR );
        } else {
            Log.d(TAG, "Request Rewarded ad from AdZone custom rewarded, version " + VERSION);
            // Uses the Activity stored in loadWithSdkInitialized; hasVideoAvailable, showVideo and
            // onInvalidate act on the returned request.
            mAdRequest = AdZone.Rewarded(mActivity, _adZoneId, createAdListener());
        }
    }

    private RewardedAdRequestListener createAdListener() {
        RewardedAdRequestListener listener = new RewardedAdRequestListener() {
            @Override
            public void shouldRewardUser() {
                Log.d(TAG, "Reward user ");
                MoPubRewardedVideoManager.onRewardedVideoCompleted(AdZoneCustomRewardedVideo.class, mAdZoneID, MoPubReward.success(MoPubReward.NO_REWARD_LABEL, MoPubReward.DEFAULT_REWARD_AMOUNT));
            }

            @Override
            public void OnLoaded(AdRequest request) {
                Log.d(TAG, "Rewarded Ad loaded");
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void OnFailed(AdRequest request, AdZoneError error) {
                Log.d(TAG, error.toString() + " Rewarded Ad failed.");
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdZoneCustomRewardedVideo.class, mAdZoneID, getMoPubError(error));
            }

            @Override
            public void OnClicked(AdRequest request) {
                Log.d(TAG, "Rewarded Ad clicked");
                MoPubRewardedVideoManager.onRewardedVideoClicked(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }

            @Override
            public void OnExpanded(AdRequest request) {
            }

            // The close is reported separately from shouldRewardUser, so reward and close reach
            // MoPub in whatever order AdZone calls them.
            @Override
            public void OnCollapsed(AdRequest request) {
                Log.d(TAG, "Rewarded Ad closed");
                MoPubRewardedVideoManager.onRewardedVideoClosed(AdZoneCustomRewardedVideo.class, mAdZoneID);
            }
        };
        return listener;
    }

    /**
     * Maps AdZone errors for the load-failure callback: E_30400 gives ADAPTER_CONFIGURATION_ERROR;
     * E_30601, E_30402 and E_30501 give INTERNAL_ERROR; E_30403 gives SERVER_ERROR; E_30600 gives
     * NO_CONNECTION; null and every other value give UNSPECIFIED.
     */
    private MoPubErrorCode getMoPubError(AdZoneError error) {
        MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
        if (error == null) {
            errorCode = MoPubErrorCode.UNSPECIFIED;
        } else {
            switch (error) {
                case E_30400:
                    errorCode = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
                    break;
                case E_30601:
                case E_30402:
                case E_30501:
                    errorCode = MoPubErrorCode.INTERNAL_ERROR;
                    break;
                case E_30403:
                    errorCode = MoPubErrorCode.SERVER_ERROR;
                    break;
                case E_30600:
                    errorCode = MoPubErrorCode.NO_CONNECTION;
                    break;
                case E_30401:
                case E_30500:
                default:
                    errorCode = MoPubErrorCode.UNSPECIFIED;
                    break;
            }
        }
        return errorCode;
    }
}
