/*
 * Handles the "mopub" URL scheme: a "failLoad" host reports a load failure with error E_30401 to
 * the request's listener, and any other host is only logged. Register builds the lookup table and
 * adds it to the MessageHandler. It also stores the request in a static field, which getAdRequest
 * returns for tests.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for MoPub custom messages arriving through the webview, such as load failures.
 */
class MoPubMessageHandler {

    private static final String TAG = "MoPubMessageHandler";
    /**
     * Static, so it is shared by all handlers and holds the request from the most recent Register
     * call.
     */
    private static AdRequest adRequest;

    static void Register(@NonNull MessageHandler messageHandler, @NonNull AdRequest _adRequest) {

        adRequest = _adRequest;

        Map<String, Callback2> tmpLookup = new HashMap<>();

        tmpLookup.put("failLoad", new Callback2<WebView, Uri>() {
            public void callback(WebView view, Uri uri) {
                // Uses the request captured when this table was built, not the static field, so a
                // later registration does not redirect this callback.
                onFailLoadMessage(_adRequest, view, uri);
            }
        });

        // Unknown hosts are only logged; no reply is sent back to the page.
        tmpLookup.put("*", new Callback2<WebView, Uri>() {
            public void callback(WebView view, Uri uri) {
                onFallbackMessage(view, uri);
            }
        });

        // With a null messageHandler the table is dropped, but the static request has already been
        // set.
        if (messageHandler != null) {
            messageHandler.addHandler("mopub", tmpLookup);
        }
    }
    /**
     * Leaves the resource handler unchanged; no script is registered for injection.
     */
    static void Register(ResourceHandler resourceHandler) {

    }

    private static void onFallbackMessage(WebView view, Uri uri) {
        Log.w(TAG, "Unknown Message: " + uri.toString());
    }

    private static void onFailLoadMessage(AdRequest adRequest, WebView view, Uri uri) {
        Log.w(TAG, "Fail Load");
        if (adRequest != null) {
            if (adRequest.adRequestListener != null) {
                adRequest.adRequestListener.OnFailed(adRequest, AdZoneError.E_30401);
            }
        }
    }

    // Allows testing
    @VisibleForTesting
    static AdRequest getAdRequest(){
        // Returns the request from the most recent Register call, or null if none has run.
        return adRequest;
    }
}
