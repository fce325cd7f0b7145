/*
 * Creates one ad request per call and starts its loading. A banner first gets the caller's WebView
 * wired up: JavaScript on, a close button, and a web client bound to the request. Interstitial and
 * rewarded requests get no view here, since the ad screen makes one when the request is shown.
 */
package com.renriria.sdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * Entry point of the AdZone SDK: one request per ad.
 */
public final class AdZone {

    private AdZone() {
    }

    /**
     * Loads the zone's ad into the caller's WebView.
     */
    public static AdRequest Banner(WebView webView, String zoneId, AdRequestListener listener) {
        AdRequest request = new AdRequest(webView.getContext(), AdRequest.AdType.BANNER, zoneId, listener);
        // load() ends in adView.loadUrl for a banner, so the view must be set before that call.
        request.adView = webView;
        request.closeImageButton = AdRequest.createCloseButton(webView.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AdZoneWebViewClient(request));
        request.load();
        return request;
    }

    public static AdRequest Interstitial(Context context, String zoneId, AdRequestListener listener) {
        AdRequest request = new AdRequest(context, AdRequest.AdType.INTERSTITIAL, zoneId, listener);
        request.load();
        return request;
    }

    public static AdRequest Rewarded(Activity activity, String zoneId, RewardedAdRequestListener listener) {
        AdRequest request = new AdRequest(activity, AdRequest.AdType.REWARDED, zoneId, listener);
        request.load();
        return request;
    }
}
