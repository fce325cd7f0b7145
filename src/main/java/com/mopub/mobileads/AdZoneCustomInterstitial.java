/*
 * Adapts an AdZone interstitial to MoPub's custom interstitial event. loadInterstitial stores the
 * MoPub listener and reads the zone ID from server extras. requestAdZoneInterstitial then either
 * reports a configuration failure or starts AdZone.Interstitial with a listener that forwards
 * load, fail, click and collapse events, reporting the collapse as a dismissal. showInterstitial
 * succeeds only once the request exists and reports it is ready; every path that does not show the
 * ad ends in onInterstitialFailed(UNSPECIFIED).
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdRequestListener;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;

import java.util.Map;

/**
 * MoPub custom interstitial event backed by AdZone.
 */
public class AdZoneCustomInterstitial extends CustomEventInterstitial {
    private static final String TAG = "MoPub";
    private static final String VERSION = "1.0.0";

    /**
     * Key in serverExtras that carries the AdZone zone ID.
     */
    private static final String ADZONE_ID     = "adZoneID";

    private Context mContext;
    private CustomEventInterstitialListener mEventListener;
    /**
     * Assigned only when AdZone.Interstitial is called. It stays null if the zone ID was empty,
     * and showInterstitial treats that as an invalid state.
     */
    private AdRequest mAdRequest;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        mContext = context;
        mEventListener = customEventInterstitialListener;
        // A local, so a missing key always yields null here, which TextUtils.isEmpty counts as
        // empty.
        String adZoneAdUnitId = null;
        if (serverExtras.containsKey(ADZONE_ID)) {
            adZoneAdUnitId = serverExtras.get(ADZONE_ID);
        }
        requestAdZoneInterstitial(adZoneAdUnitId);
    }

    @Override
    public void showInterstitial() {
        // The try covers both the readiness check and Show, so an exception from AdZone is logged
        // and turned into the failure callback below.
        try {
            boolean status = false;
            // Show is tried only when the request reports ready. A true result reports
            // onInterstitialShown and returns, skipping the failure callback.
            if (mAdRequest != null && mAdRequest.isReadyToShow()) {
                status = mAdRequest.Show();
                // A false result from Show falls through to onInterstitialFailed.
                if (status) {
                    if (mEventListener != null) {
                        mEventListener.onInterstitialShown();
                    }
                    return;
                }
            } else if (mAdRequest == null) {
                Log.e(TAG, "Interstitial Ad is in invalid state, failed to Show");
            } else {
                Log.e(TAG, "Interstitial Ad is in invalid state - " + mAdRequest.getAdRequestState().toString() + ", failed to Show");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to show Interstitial Ad, "+e.getMessage());
        }
        // Reached when there is no request, the request is not ready, Show returned false, or an
        // exception was caught.
        if (mEventListener != null) {
            mEventListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    protected void onInvalidate() {
        if (mAdRequest != null) {
            mAdRequest.clear();
        }
        mAdRequest = null;
    }

    private void requestAdZoneInterstitial(@NonNull String _adZoneId) {
        // TextUtils.isEmpty is true for both null and "", so a missing or blank adZoneID reports
        // ADAPTER_CONFIGURATION_ERROR. This branch also needs a listener; when mEventListener is
        // null the else branch runs whatever the ID is.
        if (TextUtils.isEmpty(_adZoneId) && mEventListener != null) {
            mEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            Log.e(TAG, "Request Interstitial Ad from AdZone custom interstitial, version " + VERSION);
            // Uses the Context stored in loadInterstitial; showInterstitial and onInvalidate act
            // on the returned request.
            mAdRequest = AdZone.Interstitial(mContext, _adZoneId, createAdListener());
        }
    }

    private AdRequestListener createAdListener() {
        AdRequestListener listener = new AdRequestListener() {
            @Override
            public void OnLoaded(AdRequest request) {
                Log.d(TAG, "Interstitial Ad loaded");
                if (mEventListener != null) {
                    mEventListener.onInterstitialLoaded();
                }
            }

            @Override
            public void OnFailed(AdRequest request, AdZoneError error) {
                Log.d(TAG, error.toString() + " Interstitial Ad failed");
                if (mEventListener != null) {
                    mEventListener.onInterstitialFailed(getMoPubError(error));
                }
            }

            @Override
            public void OnClicked(AdRequest request) {
                Log.d(TAG, "Interstitial Ad clicked");
                if (mEventListener != null) {
                    mEventListener.onInterstitialClicked();
                }
            }

            @Override
            public void OnExpanded(AdRequest request) {
            }

            // AdZone's collapse callback marks the interstitial closing, so it is reported as
            // onInterstitialDismissed.
            @Override
            public void OnCollapsed(AdRequest request) {
                Log.d(TAG, "Interstitial Ad closed");
                if (mEventListener != null) {
                    mEventListener.onInterstitialDismissed();
                }
            }
        };
        return listener;
    }

    /**
     * Translates AdZone errors for onInterstitialFailed: E_30400 gives
     * ADAPTER_CONFIGURATION_ERROR; E_30601, E_30402 and E_30501 give INTERNAL_ERROR; E_30403 gives
     * SERVER_ERROR; E_30600 gives NO_CONNECTION; null, E_30401, E_30500 and unlisted values give
     * UNSPECIFIED.
     */
    private MoPubErrorCode getMoPubError(AdZoneError error) {
        MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
        // Guards the switch, which would throw NullPointerException on a null enum.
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
