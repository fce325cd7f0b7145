/*
 * Routes a WebView's navigations and resource loads for an ad page. URL navigations go first to a
 * MessageHandler, which may consume them, and resource requests go first to a ResourceHandler,
 * which may supply a response; otherwise the default WebViewClient behaviour applies. When a page
 * other than about:blank finishes loading, a page-loaded notification is scheduled for the
 * MessageHandler 100 ms later, through a runnable that holds the WebView and handler weakly. The
 * constructor creates both handlers from the ad request, and they live as long as the client.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * WebViewClient that routes ad page messages and resource requests to their handlers
 */
class AdZoneWebViewClient extends WebViewClient {

    private static final String TAG = "AdZoneWebViewClient";
    /**
     * Delay between onPageFinished and the page-loaded notification to the MessageHandler.
     */
    private static final long TIME_IN_MILLISECONDS = 100; // Milliseconds

    private final MessageHandler messageHandler;
    private ResourceHandler resourceHandler;

    public AdZoneWebViewClient(AdRequest request) {
        messageHandler = new MessageHandler(request);
        resourceHandler = new ResourceHandler();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favIcon) {
        super.onPageStarted(view, url, favIcon);
        Log.v(TAG, "Page Started - " + url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri mURL = Uri.parse(url);

        Log.d(TAG,"URL Loading A: " + url);

        // Returning true tells the WebView the navigation was consumed as a message and must not
        // load; if the handler declines, the superclass default decides.
        return messageHandler.handleMessage(view, mURL) || super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request){
        Uri mURL = request.getUrl();

        Log.d(TAG,"URL Loading B: " + mURL);

        // Same routing as the string overload, for platform versions that pass a
        // WebResourceRequest.
        return  messageHandler.handleMessage(view, mURL)  || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageFinished(final WebView view, final String inURL) {
        final Uri url = Uri.parse(inURL);
        Log.v(TAG, "Page Loaded - " + url);
        // about:blank loads are skipped, so handlers are told only about real pages.
        if (!url.toString().equals("about:blank")) {
            notifyOnDelay(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        // WebView calls this off the UI thread, so the ResourceHandler runs there too; a null
        // result falls through to the default below.
        final WebResourceResponse response = resourceHandler.createResponse(view, request);

        Log.d(TAG, "Should Intercept B: " + request.getUrl().toString());

        if (response == null) {
            // The default returns null, which lets the WebView fetch the resource itself.
            return super.shouldInterceptRequest(view, request);
        } else {
            return response;
        }
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        final WebResourceResponse response = resourceHandler.createResponse(view, url);

        Log.d(TAG, "Should Intercept A: " + url);

        if (response == null) {
            return super.shouldInterceptRequest(view, url);
        } else {
            return response;
        }
    }

    private void notifyOnDelay(final WebView wv, final Uri url) {
            Log.d(TAG, "Notify message handlers " + url);

            boolean scheduleResult;
            // new Handler() binds to the calling thread's looper, which for onPageFinished is the
            // UI thread, so onPageLoaded later runs there; postDelayed returns false when that
            // looper is quitting.
            scheduleResult = new Handler().postDelayed(new WeakRunnable(messageHandler, wv, url), TIME_IN_MILLISECONDS);

            if (!scheduleResult) {
                Log.d(TAG, "Failed to notify message handlers ");
            }

    }


    /**
     * Holds the WebView and its handler weakly so a pending delayed post does not keep a destroyed
     * WebView or its handler alive. If either has been collected when it runs, the notification is
     * dropped. The URL is held strongly, so handlers always get the loaded page's URL.
     */
    private static final class WeakRunnable implements Runnable {
        private final WeakReference<MessageHandler> wMessageHandler;
        private final WeakReference<WebView> wWebView;
        private final Uri url;

        protected WeakRunnable(final MessageHandler messageHandler, final  WebView wvView, final Uri uri) {
            wMessageHandler = new WeakReference<MessageHandler>(messageHandler);
            wWebView = new WeakReference<WebView>(wvView);
            url = uri;
        }

        @Override
        public void run() {
            final MessageHandler messageHandler = wMessageHandler.get();
            final WebView wv = wWebView.get();

            Log.d(TAG, "Validate message handler for Page loaded notification " + url);

            if (wv != null && messageHandler != null) {
                Log.d(TAG, "Notify message handlers about Page load " + url);
                messageHandler.onPageLoaded(wv, url);
            } else {
                Log.d(TAG, "Cannot notify message handlers on destroyed object");
            }
        }
    }

}
