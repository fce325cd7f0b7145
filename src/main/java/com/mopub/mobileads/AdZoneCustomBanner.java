/*
 * Adapts an AdZone banner request to MoPub's custom banner event. loadBanner stores the MoPub
 * listener, reads the zone ID from server extras, creates a WebView and asks AdZone.Banner to fill
 * it. The listener built by createAdListener forwards AdZone's load, fail, click and collapse
 * callbacks to the stored MoPub listener, translating failures through getMoPubError. onInvalidate
 * clears the pending AdRequest and drops the reference.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.WebView;

import com.renriria.sdk.AdRequest;
import com.renriria.sdk.AdRequestListener;
import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;

import java.util.Map;

/**
 * MoPub custom banner event backed by AdZone.
 */
public class AdZoneCustomBanner extends CustomEventBanner {
    private static final String TAG = "MoPub";
    /**
     * Key in serverExtras under which the MoPub server configuration passes the AdZone zone ID.
     */
    private static final String ADZONE_ID     = "adZoneID";

    private Context mContext;
    private AdRequest mAdRequest;
    private String mAdZoneID;
    /**
     * Set in loadBanner before the request is made, so callbacks created afterwards can reach it;
     * each callback still checks it for null.
     */
    private CustomEventBanner.CustomEventBannerListener mEventListener;
    private WebView mWebView;
    private static final String VERSION = "1.0.0";

    @Override
    protected void loadBanner(Context context,
                              CustomEventBanner.CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras,
                              Map<String, String> serverExtras) {
        mContext = context;
        mEventListener = customEventBannerListener;
        // If the key is missing, mAdZoneID keeps whatever it held before, which is null on the
        // first load.
        if (serverExtras.containsKey(ADZONE_ID)) {
            mAdZoneID = serverExtras.get(ADZONE_ID);
        }
        // A new WebView on every load; AdZone.Banner renders into it, and OnLoaded hands
        // request.getAdView() to MoPub.
        mWebView = new WebView(context);
        requestAdZone(mAdZoneID);
    }

    @Override
    protected void onInvalidate() {
        // Clean up custom banner resources here.
        if (mAdRequest != null) {
            // Calls clear on the pending request; nulling the field afterwards means a repeated
            // onInvalidate skips the clear.
            mAdRequest.clear();
        }
        mAdRequest = null;
    }

    private void requestAdZone(@NonNull String _adZoneId) {
        Log.d(TAG, "Request Ad from AdZone custom banner, version " + VERSION);
        // The returned AdRequest is kept so onInvalidate can clear it later.
        mAdRequest = AdZone.Banner(mWebView, _adZoneId, createAdListener());
    }

    private AdRequestListener createAdListener() {
        AdRequestListener listener = new AdRequestListener() {
            @Override
            public void OnLoaded(final AdRequest request) {
                Log.i(TAG, "Ad loaded");
                if (mEventListener != null) {
                    mEventListener.onBannerLoaded(request.getAdView());
                }
            }

            @Override
            public void OnFailed(AdRequest request, AdZoneError error) {
                Log.e(TAG, error.toString() + " Ad failed");
                if (mEventListener != null) {
                    mEventListener.onBannerFailed(getMoPubError(error));
                }
            }

            @Override
            public void OnClicked(AdRequest request) {
                Log.e(TAG, "Ad clicked");
                if (mEventListener != null) {
                    mEventListener.onBannerClicked();
                }
            }

            // Expansion is not reported to MoPub.
            @Override
            public void OnExpanded(AdRequest request) {
            }

            @Override
            public void OnCollapsed(AdRequest request) {
                Log.d(TAG, "Ad closed");
                if (mEventListener != null) {
                    mEventListener.onBannerCollapsed();
                }
            }
        };
        return listener;
    }

    /**
     * Maps AdZone errors to MoPub codes: E_30400 gives ADAPTER_CONFIGURATION_ERROR; E_30601,
     * E_30402 and E_30501 give INTERNAL_ERROR; E_30403 gives SERVER_ERROR; E_30600 gives
     * NO_CONNECTION; null, E_30401, E_30500 and any other value give UNSPECIFIED. For example,
     * OnFailed with E_30600 reaches MoPub as onBannerFailed(NO_CONNECTION).
     */
    private MoPubErrorCode getMoPubError(AdZoneError error) {
        MoPubErrorCode errorCode = MoPubErrorCode.UNSPECIFIED;
        // Checked first because a switch on a null enum throws NullPointerException.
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
