/*
 * Registers page logging callbacks under the handler name log. The log, warn, debug and error
 * messages write their message query parameter to logcat at the matching level with the tag LOG,
 * and the * entry logs the whole URL as unknown.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class LogMessageHandler {
    private static final String TAG = "LOG";

    /**
     * Each call builds a fresh map of five callbacks and adds it under the name log.
     */
    static void Register(final MessageHandler messageHandler, final WebView webView) {


        Map<String, Callback2> tmpLookup = new HashMap<>();
        tmpLookup.put("log", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                LogMessageHandler.onLogMessage(view, uri);
            }
        });

        tmpLookup.put("warn", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                LogMessageHandler.onWarnMessage(view, uri);
            }
        });

        tmpLookup.put("debug", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                LogMessageHandler.onDebugMessage(view, uri);
            }
        });

        tmpLookup.put("error", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                LogMessageHandler.onErrorMessage(view, uri);
            }
        });

        tmpLookup.put("*", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                LogMessageHandler.onFallbackMessage(view, uri);
            }
        });

        messageHandler.addHandler("log", tmpLookup);
    }

    static void Register(final ResourceHandler resourceHandler) {
        // Not used
    }

    private static void onLogMessage(final WebView view, final Uri URL) {
        // A missing message parameter is logged as "null", as Log throws for a null message.
        Log.i(TAG, String.valueOf(URL.getQueryParameter("message")));
    }

    private static void onWarnMessage(final WebView view, final Uri URL) {
        // Same null handling as onLogMessage, at warn level.
        Log.w(TAG, String.valueOf(URL.getQueryParameter("message")));
    }

    private static void onDebugMessage(final WebView view, final Uri URL) {
        Log.d(TAG, String.valueOf(URL.getQueryParameter("message")));
    }

    private static void onErrorMessage(final WebView view, final Uri URL) {
        Log.e(TAG, String.valueOf(URL.getQueryParameter("message")));
    }

    private static void onFallbackMessage(final WebView view, final Uri URL) {
        // Logs the full URL, so both the unknown message's name and its parameters appear in
        // logcat.
        Log.w(TAG, "Unknown Message: " + URL.toString());
    }




}
