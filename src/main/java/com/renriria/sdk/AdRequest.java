package com.renriria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * One ad request: a banner in the caller's WebView, or an interstitial or rewarded ad shown on
 * the ad screen ({@link AdZoneActivity}).
 */
public class AdRequest {

    public enum AdType {
        BANNER,
        INTERSTITIAL,
        REWARDED
    }

    /**
     * A request starts in LOADING and load() moves it on once. A banner goes straight to SHOWN and
     * never passes READY; any other ad waits in READY until Show(). FAILED comes from an empty
     * zone id, and CLEARED from clear().
     */
    public enum AdRequestState {
        LOADING,
        READY,
        SHOWN,
        FAILED,
        CLEARED
    }

    WebView adView;
    AdRequestListener adRequestListener;
    ImageButton closeImageButton;

    private final Context context;
    private final AdType adType;
    private final String adUnitID;
    /**
     * The callback in load() acts only while the state is still LOADING, so a request cleared
     * before the advertising id arrives never builds its URL.
     */
    private AdRequestState adRequestState = AdRequestState.LOADING;
    private String adUrl;
    private boolean backPressEnabled;

    AdRequest(Context _context, AdType _adType, String _adUnitID, AdRequestListener listener) {
        context = _context;
        adType = _adType;
        adUnitID = _adUnitID;
        adRequestListener = listener;
    }

    public AdType getAdType() {
        return adType;
    }

    public WebView getAdView() {
        return adView;
    }

    public String getAdUnitID() {
        return adUnitID;
    }

    public AdRequestState getAdRequestState() {
        return adRequestState;
    }

    public boolean isReadyToShow() {
        return adRequestState == AdRequestState.READY;
    }

    String getAdUrl() {
        return adUrl;
    }

    boolean isBackPressEnabled() {
        return backPressEnabled;
    }

    public void enableBackPress(boolean enable) {
        backPressEnabled = enable;
    }

    /**
     * Starts the ad screen for this request.
     *
     * @return false when the request is not ready to show
     */
    public boolean Show() {
        // A second call returns false, because the first call moved the state to SHOWN.
        if (!isReadyToShow()) {
            return false;
        }
        adRequestState = AdRequestState.SHOWN;
        // The screen reads this static field in onCreate, so it has to be set before
        // startActivity.
        AdZoneActivity.request = this;
        Intent intent = new Intent(context, AdZoneActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that is not
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Releases the request: its WebView stops, the MRAID handler is cleared and the listener is
     * told nothing more.
     */
    public void clear() {
        if (adView != null) {
            adView.stopLoading();
            // The instanceof check also covers a view with no handler tag set.
            Object mraidObj = adView.getTag(R.id.FM_MRAIDHandler);
            if (mraidObj instanceof MRAIDMessageHandler) {
                ((MRAIDMessageHandler) mraidObj).clear();
            }
        }
        // With the listener gone, later page events are not reported to the caller.
        adRequestListener = null;
        adRequestState = AdRequestState.CLEARED;
    }

    /**
     * Builds the ad URL from the server setting, the zone id and the advertising id when there is
     * one. A banner then loads it into its view; any other ad is ready to show.
     */
    void load() {
        // TextUtils.isEmpty is true for null and for "". Either fails at once with E_30400,
        // without fetching the advertising id.
        if (TextUtils.isEmpty(adUnitID)) {
            adRequestState = AdRequestState.FAILED;
            if (adRequestListener != null) {
                adRequestListener.OnFailed(this, AdZoneError.E_30400);
            }
            return;
        }
        new FetchGPSIDFATask(context, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String adId) {
                // The id can arrive after clear(); a request that has left LOADING ignores it.
                if (adRequestState != AdRequestState.LOADING) {
                    return;
                }
                Uri.Builder builder = Uri.parse(context.getString(R.string.adzone_server_url)).buildUpon()
                        .appendQueryParameter("zoneId", adUnitID);
                // With no advertising id, only zoneId is added, e.g. zoneId=zone-1 appended to the
                // server URL's query.
                if (adId != null) {
                    builder.appendQueryParameter("advertisingId", adId);
                }
                adUrl = builder.build().toString();
                // A banner already has its view, so it loads at once. OnLoaded is not called from
                // here for a banner.
                if (adType == AdType.BANNER) {
                    adRequestState = AdRequestState.SHOWN;
                    adView.loadUrl(adUrl);
                } else {
                    adRequestState = AdRequestState.READY;
                    if (adRequestListener != null) {
                        adRequestListener.OnLoaded(AdRequest.this);
                    }
                }
            }
        }).execute();
    }

    /**
     * The content description gives the image-only button a label for accessibility services.
     */
    static ImageButton createCloseButton(Context context) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(R.drawable.adzone_close);
        button.setContentDescription("Close");
        return button;
    }
}
