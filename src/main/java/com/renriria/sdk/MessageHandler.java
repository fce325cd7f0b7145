/*
 * Sends URLs loaded by an ad WebView to callbacks by scheme and then by host, and keeps a list of
 * page-loaded listeners. The constructor registers the log, fractional, MoPub and MRAID handlers,
 * each adding a lookup table for its scheme and possibly page-load listeners. handleMessage looks
 * up the scheme's table, runs the matching host callback or the "*" fallback, and for
 * non-interstitial ads also reports a load event.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageHandler {

    private static final String TAG = "MessageHandler";
    private static final String AD_LOADED = "loaded";

    final AdRequest adRequest;
    /**
     * Two-level lookup: scheme to a table, and within that table, host to a callback.
     */
    private Map<String, Map<String, Callback2>> registry;
    private List<Callback2<WebView, Uri>> pageLoadListeners;
    private boolean interstitial = false;

    MessageHandler(@NonNull AdRequest _adRequest) {
        if (_adRequest == null) {
            throw new IllegalArgumentException("Empty AdRequest");
        }
        adRequest = _adRequest;
        registry = new HashMap<>();
        pageLoadListeners = new ArrayList<>();
        // Rewarded ads count as interstitial as well as plain interstitials.
        interstitial = adRequest.getAdType() == AdRequest.AdType.INTERSTITIAL || adRequest.getAdType() == AdRequest.AdType.REWARDED;

        // Handlers register in this order; one that adds a table for a scheme already in the
        // registry replaces the earlier table.
        LogMessageHandler.Register(this, adRequest.adView);
        FractionalMessageHandler.Register(this, adRequest);
        MoPubMessageHandler.Register(this, adRequest);
        MRAIDMessageHandler.Register(this, adRequest);
    }

    /**
     * Returns true whenever a callback ran, and false when the scheme has no table or neither the
     * host nor "*" matches.
     */
    boolean handleMessage(WebView view, Uri uri) {
        Map<String, Callback2> table = registry.get(uri.getScheme());
        boolean handled = false;

        if (table != null) {
            Callback2 callback = table.get(uri.getHost());
            if (callback == null) {
                callback = table.get("*");
                if (callback == null) return handled;
            }
            callback.callback(view, uri);

            if(interstitial){
                handled = true;
            } else {
                // For non-interstitial ads, any host that contains "loaded", such as "adloaded",
                // also fires OnLoaded after the callback runs; String.valueOf turns a null host
                // into "null".
                if(adRequest != null && uri != null && String.valueOf(uri.getHost()).contains(MessageHandler.AD_LOADED)){
                    if(adRequest.adRequestListener != null) {
                        adRequest.adRequestListener.OnLoaded(adRequest);
                    }
                }
                handled = true;
            }
        }

        return handled;
    }

    void addHandler(String scheme, Map<String, Callback2> lookupTable) {
        // Replaces any table already registered for this scheme.
        registry.put(scheme, lookupTable);
    }

    void addOnPageLoadedListener(Callback2<WebView,Uri> callback)
    {
        pageLoadListeners.add(callback);
    }

    /**
     * Listeners run in the order they were added.
     */
    void onPageLoaded(WebView view, Uri uri)
    {
        for (Callback2<WebView,Uri> pageLoadListener : pageLoadListeners) {
            pageLoadListener.callback(view, uri);
        }
    }

    boolean isInterstitial() { return interstitial;}
}
