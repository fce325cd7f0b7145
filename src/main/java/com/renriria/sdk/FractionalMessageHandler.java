/*
 * Registers the fm message callbacks for one ad request on a MessageHandler and, for rewarded ads,
 * starts a reward timer in each loaded page. Register builds a map from message name to callback.
 * In it, version stores the page's script version string, failLoad and nobid report E_30401 to the
 * request's listener, shouldRewardUser rewards and closes a rewarded ad, and the * entry logs the
 * URL. The map is added under the handler name fm, and a page-loaded listener injects the timer
 * script. The callbacks use the request captured at registration.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles messages for the "fm" handler name. Each registered page's callbacks report to the
 * request that registered it.
 */
class FractionalMessageHandler {

    private static final String PARAM_ERROR = "error";
    private static final String HANDLER_NAME = "fm";
    private static final String TAG = "Fractional";

    /**
     * Shared by every registration; stays null until a version message arrives.
     */
    private static String _JSVersionString;
    /**
     * Overwritten by each constructor and Register call, so it holds the most recently registered
     * request.
     */
    private static AdRequest adRequest;

    FractionalMessageHandler(@NonNull final AdRequest _adRequest) {
        adRequest = _adRequest;
    }


    static void Register(final MessageHandler messageHandler, final AdRequest _adRequest) {
        adRequest = _adRequest;

        new FractionalMessageHandler(_adRequest);

        Map<String, Callback2> tmpLookup = new HashMap<>();
        tmpLookup.put("version", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                FractionalMessageHandler.onVersionMessage(view, uri);
            }
        });

        tmpLookup.put("failLoad", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                FractionalMessageHandler.onFailLoadMessage(_adRequest, view, uri);
            }
        });

        tmpLookup.put("nobid", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                FractionalMessageHandler.onNoBidMessage(_adRequest, view, uri);
            }
        });

        tmpLookup.put("*", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                FractionalMessageHandler.onFallbackMessage(view, uri);
            }
        });


        tmpLookup.put("shouldRewardUser", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                FractionalMessageHandler.shouldRewardUser(_adRequest, view, uri);
            }
        });


        // The callback map is built even without a MessageHandler, but nothing is registered in
        // that case.
        if (messageHandler == null) {
            return;
        }
        messageHandler.addHandler(HANDLER_NAME, tmpLookup);

        messageHandler.addOnPageLoadedListener(new Callback2<WebView, Uri>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void callback(WebView view, Uri url) {
                // NOTE: we can add here more JS validations

                // 1. Ignore blank pages
                if (url != null && url.toString().equals("about:blank")) {
                    return;
                }

                // Inject JavaScript timer.
                if (_adRequest.getAdType() == AdRequest.AdType.REWARDED) {
                    // The script waits 30 seconds, then appends a hidden iframe whose source uses
                    // the fm handler name and the shouldRewardUser message name registered above.
                    // It is injected on every non-blank page load, so a reload starts another
                    // timer.
                    view.evaluateJavascript(

                            "(function () {\n" +
                                    "  var rewardAfter = 30; // seconds;\n" +
                                    "  \n" +
                                    "  console.log(\"Starting Rewarded timer.\");\n" +
                                    "  setTimeout(function () {\n" +
                                    "    var iframe = document.createElement(\"iframe\");\n" +
                                    "    \n" +
                                    "    iframe.src = \"fm://shouldRewardUser\";\n" +
                                    "    iframe.style.display = \"none\";\n" +
                                    "    \n" +
                                    "    document.body.appendChild(iframe);\n" +
                                    "    \n" +
                                    "    console.log(\"done\");\n" +
                                    "  }, 1000 * rewardAfter);\n" +
                                    "})();",

                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    Log.w(TAG, "Initiated rewarded video timer , value = " + s);
                                }
                            });
                }
            }
        });
    }

    static void Register(final ResourceHandler resourceHandler) {
        // Not used
    }


    static String getJSVersionString(){
        return _JSVersionString;
    }


    private static void onVersionMessage(final WebView view, final Uri URL) {
        // getQueryParameter returns null when versionString is absent, which clears any earlier
        // value.
        _JSVersionString = URL.getQueryParameter("versionString");
    }

    private static void onFailLoadMessage(final AdRequest adRequest, final WebView view, final Uri URL) {
        Log.w(TAG, "Fail Load");
        // failLoad and nobid both report the same E_30401 error; without a listener, the message
        // is only logged.
        if (adRequest != null && adRequest.adRequestListener != null)
            adRequest.adRequestListener.OnFailed(adRequest, AdZoneError.E_30401);
    }

    private static void onNoBidMessage(final AdRequest adRequest, final WebView view, final Uri URL) {
        Log.w(TAG, "Ad request failed");
        if (adRequest != null && adRequest.adRequestListener != null)
            adRequest.adRequestListener.OnFailed(adRequest, AdZoneError.E_30401);
    }

    private static void onFallbackMessage(final WebView view, final Uri URL) {
        Log.w(TAG, "Unknown Message: " + URL.toString());
    }

    private static void shouldRewardUser(final AdRequest adRequest, final WebView view, final Uri URL) {
        if (adRequest != null) {
            // Only rewarded requests act on this message, so a shouldRewardUser message on any
            // other ad type does nothing.
            if (adRequest.getAdType() == AdRequest.AdType.REWARDED) {
                // Back press is re-enabled first, then a RewardedAdRequestListener is notified,
                // then the MRAID handler stored as a tag on the ad view performs its custom close.
                adRequest.enableBackPress(true);
                if (adRequest.adRequestListener != null &&
                        adRequest.adRequestListener instanceof RewardedAdRequestListener) {
                    ((RewardedAdRequestListener) adRequest.adRequestListener).shouldRewardUser();
                }
                Object mraidObj = adRequest.adView.getTag(R.id.FM_MRAIDHandler);
                // getTag returns null when no MRAID handler was stored, and the instanceof check
                // also skips any other tag value.
                if (mraidObj != null && mraidObj instanceof MRAIDMessageHandler) {
                    ((MRAIDMessageHandler) mraidObj).handleCustomClose();
                }
            }
        }
    }
}
