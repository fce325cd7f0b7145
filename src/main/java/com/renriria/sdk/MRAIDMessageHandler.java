/*
 * Connects MRAID commands sent by an ad creative's WebView (scheme "mraid", host naming the
 * command) to native actions: expanding an inline ad into a full-screen overlay and collapsing it
 * back, closing interstitials, opening links in a browser, and showing or hiding the SDK close
 * button. Register(MessageHandler, AdRequest) builds the bridge and the handler and stores the
 * handler as a tag on the ad view. Register(ResourceHandler) serves mraid.js, and its callback
 * finds that tag to mark the page as injected. After each page load, an injected page gets its
 * state, sizes, placement and ready event. The expand path saves the view's parent, layout params,
 * size and position in fields, and closeExpandedView reads them back, so an expand must come
 * before its matching close.
 */
package com.renriria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

class MRAIDMessageHandler {

    private static final String TAG = "MRAIDMessageHandler";
    /**
     * Total run time of the close-button CountDownTimer: 6000 ms, or 6 seconds, before the SDK
     * shows its own close button.
     */
    private static final int CLOSE_BUTTON_TIME_IN_MILLISECONDS = 6000;

    /**
     * Parent, layout params, pixel size and on-screen position of the ad view, saved by
     * onExpandMessage just before the view is moved into the overlay and read back by
     * closeExpandedView to put it back.
     */
    private ViewGroup.MarginLayoutParams currentLayoutParams;
    private ViewGroup currentParent;
    private int currentWidth, currentHeight;
    private int currentX, currentY;

    /**
     * Set only by the expand path; closeExpandedView uses it to find the activity's content root,
     * so a close is only meaningful after an expand has stored it.
     */
    private Activity activity;
    private View currentContentView;
    private AdRequest adRequest;

    // set default to false so we show close button in 6 sec
    // change to true so we will only rely on creative to identify and show button
    private boolean useCustomClose = false;

    /**
     * Set to true by the injection callback in Register(ResourceHandler); the page-loaded listener
     * only sends state and ready events while it is true.
     */
    private boolean injected;

    /**
     * Overlay that holds the expanded ad view and the close button; while it is null,
     * closeExpandedView does nothing, and the next expand creates a new one.
     */
    private RelativeLayout fullScreenLayout = null;

    private CountDownTimer closeButtonTimer;
    private MRAIDBridge _bridge;

    /**
     * Instances are created only through Register, which also makes the ad view tag point at the
     * new instance.
     */
    private MRAIDMessageHandler(MRAIDBridge bridge, AdRequest _adRequest) {
        _bridge = bridge;
        adRequest = _adRequest;
        injected = false;
    }

    /**
     * Each command host maps to one instance method; "*" catches any host not in the table so the
     * page still gets a completion reply.
     */
    static void Register(final MessageHandler messageHandler, AdRequest _adRequest) {
        final MRAIDBridge mraidBridge = new MRAIDBridge(_adRequest.adView, messageHandler.isInterstitial());
        final MRAIDMessageHandler mraidHandler = new MRAIDMessageHandler(mraidBridge, _adRequest);
        // The injection callback in Register(ResourceHandler) reads this tag back, so this
        // registration has to run on the view before mraid.js is injected into it.
        _adRequest.adView.setTag(R.id.FM_MRAIDHandler, mraidHandler);

        Map<String, Callback2> tmpLookup = new HashMap<>();
        tmpLookup.put("usecustomclose", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                mraidHandler.onUseCustomCloseMessage(view, uri);
            }
        });
        tmpLookup.put("close", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                mraidHandler.onCloseMessage(view, uri);
            }
        });
        tmpLookup.put("open", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                mraidHandler.onOpenMessage(view, uri);
            }
        });
        tmpLookup.put("expand", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                mraidHandler.onExpandMessage(view, uri);
            }
        });
        tmpLookup.put("playVideo", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                mraidHandler.onPlayVideoMessage(view, uri);
            }
        });
        tmpLookup.put("storePicture", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                mraidHandler.onStorePictureMessage(view, uri);
            }
        });
        tmpLookup.put("createCalendarEvent", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                mraidHandler.onCreateCalendarEventMessage(view, uri);
            }
        });
        tmpLookup.put("*", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) {
                mraidHandler.onFallbackMessage(view, uri);
            }
        });
        // addHandler replaces any table already stored for "mraid", so a later Register on the
        // same MessageHandler replaces these callbacks.
        messageHandler.addHandler("mraid", tmpLookup);

        messageHandler.addOnPageLoadedListener(new Callback2<WebView, Uri>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void callback(WebView view, Uri uri) {
                Log.v(TAG, "Page Loaded for MRAID message handler " + uri);
                // Loads of about:blank are skipped so that a blank page does not get MRAID state
                // or ready events.
                if (uri != null && uri.toString().equals("about:blank")) {
                    Log.v(TAG, "skip about:blank");
                } else if (!mraidHandler.injected) {
                    Log.v(TAG, AdZoneError.E_30604.toString() + ", Failed to notify mraid events as mraid bridge is not available ");
                } else {
                    // The page gets the default state first, then the display size, placement type
                    // and ready event, and last the visibility; a failure while reading the size
                    // is only logged, so ready is still sent.
                    mraidBridge.setState("default");
                    try {

                        DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
                        int width = FMSDKUtils.convertToDips(dm.widthPixels, dm);
                        int height = FMSDKUtils.convertToDips(dm.heightPixels, dm);
                        mraidHandler.handleSizeChangeEvents(width, height);

                    } catch (Exception ex) {
                        Log.d(TAG, AdZoneError.E_30604.toString() + " Failed to notify on screen size " + ex.getLocalizedMessage());
                    }

                    mraidBridge.setPlacementType();
                    mraidBridge.fireReady();
                    mraidBridge.setVisibility(true);
                }
            }
        });
    }

    /**
     * Links the raw mraid resource to the path "/mraid.js"; when it is injected into a WebView,
     * the callback marks the handler stored on that view's tag as injected.
     */
    static void Register(final ResourceHandler resourceHandler)
    {
        resourceHandler.registerInjectionRequest("/mraid.js", R.raw.mraid, new ValueCallback<WebView>() {
            @Override
            public void onReceiveValue(WebView webView) {
                // Depends on the tag written by Register(MessageHandler, AdRequest) for this same
                // WebView.
                MRAIDMessageHandler mraidHandler = (MRAIDMessageHandler)webView.getTag(R.id.FM_MRAIDHandler);
                mraidHandler.injected = true;
                Log.d(TAG, "mraid bridge available.");
            }
        });
    }

    void setVisibility(boolean visibility) {
        _bridge.setVisibility(visibility);
    }

    /**
     * Stops any pending close-button timer and drops the overlay reference; the overlay is not
     * removed from the view tree here.
     */
    void clear() {
        if(closeButtonTimer != null) {
            closeButtonTimer.cancel();
            closeButtonTimer = null;
        }

        if(fullScreenLayout != null) {
            fullScreenLayout = null;
        }
    }

    /**
     * Runs only when AdUnitCloses is true for the ad view; if the creative asked for custom close,
     * nothing is scheduled, otherwise a fresh 6-second timer is started.
     */
    void showCustomCloseButton() {
        if(AdUnitCloses(adRequest.adView)){
            if (useCustomClose) {
                Log.d(TAG, "Custom close button expected from creative");

            } else {
                //cancel any active timer soon as possible
                if (closeButtonTimer != null) {
                    // Cancelling the old timer first keeps at most one pending timer, so repeated
                    // calls restart the 6-second delay rather than stacking button reveals.
                    closeButtonTimer.cancel();
                }

                // Show close button in 6 seconds
                // just incase the creative doesn't not intend to show the close button
                closeButtonTimer = new CountDownTimer(CLOSE_BUTTON_TIME_IN_MILLISECONDS, 750) {
                    public void onTick(long millisUntilFinished) {
                    }

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onFinish() {
                        if (_bridge.isInterstitial()) {
                            // Rewarded interstitials return here, so they get neither the
                            // back-press enable nor the SDK close button when the timer ends.
                            if (adRequest.getAdType() == AdRequest.AdType.REWARDED) {
                                return;
                            }
                            // Should allow the back button to close this ad
                            adRequest.enableBackPress(true);
                        }

                        // Checked again because a usecustomclose message may have switched the
                        // flag during the 6-second wait.
                        if (!useCustomClose) {
                  /*
                  We would show close button :
                  a) Only when the ad unit expands or
                  b) Creative has explicitly indicates the intention to close the ad unit
                       */
                            if (adRequest != null && adRequest.closeImageButton != null) {
                                adRequest.closeImageButton.setVisibility(View.VISIBLE);
                            }
                            Log.i(TAG, "Show close button from SDK..");
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Shows the close button unless the creative chose custom close, in which case the button
     * stays invisible but keeps its space in the layout.
     */
    void handleCustomClose() {
        if (adRequest.closeImageButton != null) {
            if (useCustomClose) {
                adRequest.closeImageButton.setVisibility(View.INVISIBLE);
            } else {
                adRequest.closeImageButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The width and height passed in are the display size (from the page-loaded listener). An
     * interstitial gets a single size-change call with its screen location. An inline ad gets
     * screen and max size equal to the display size, plus current and default positions from its
     * on-screen location and its pixel width and height.
     */
    void handleSizeChangeEvents(int width, int height)
    {
        if (adRequest != null && adRequest.adView != null) {
            Log.d(TAG, "Notify mraid bridge for size change  Width = " + width + " Height = " + height);
            int location[] = new int[2];
            adRequest.adView.getLocationOnScreen(location);
            if (_bridge.isInterstitial()) {
                _bridge.setSizeChanges(location[0], location[1], width, height);
            } else {
                _bridge.setScreenSize(width, height);
                _bridge.setMaxSize(width, height);
                _bridge.setCurrentAdPosition(location[0], location[1], adRequest.adView.getWidth(), adRequest.adView.getHeight());
                _bridge.setDefaultAdPosition(location[0], location[1], adRequest.adView.getWidth(), adRequest.adView.getHeight());
                _bridge.notifySizeChangeEvent(adRequest.adView.getWidth(), adRequest.adView.getHeight());
            }
        }
    }

    //AdUnitCloses returns if Creative allowed to close. Either in default mode or expand mode
    private static boolean AdUnitCloses(WebView view) {
        // True when the view has no AdSize tag or its MRAID state tag is EXPANDED; a null view, or
        // a view with a size tag in any other state, gives false.
        boolean closes = false;
        if(view != null) {
            AdSize type = (AdSize) view.getTag(R.id.FM_WebViewSize);
            EMRAIDState currentState = (EMRAIDState) view.getTag(R.id.FM_MRAIDState);

            if (type == null || currentState == EMRAIDState.EXPANDED) {
                closes = true;
            }

        }
        return closes;
    }

    /**
     * Unwraps ContextWrapper base contexts until an Activity is found; it returns null when the
     * chain ends without one, for example with an application context.
     */
    private Activity getActivity (View view) {
        Context ctx = view.getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity)ctx;
            }
            ctx = ((ContextWrapper)ctx).getBaseContext();
        }
        return null;
    }

    /**
     * Interstitials report completion first and then finish their activity if the WebView's
     * context is one. Inline ads collapse first and then report. The expanded close button also
     * routes its clicks here.
     */
    private void onCloseMessage(final WebView view, final Uri uri) {
        // close request: finish the interstitial or collapse the expanded view
        if (_bridge.isInterstitial()) {
            Log.v(TAG, "Closing Interstitial ");
            // notify webpage that the call has completed
            _bridge.nativeCallComplete(uri.getHost());

            try {
                Context webViewContext = view.getContext();
                if ( webViewContext instanceof Activity) {
                    ((Activity)webViewContext).finish();
                }
            } catch (Exception ex) {
                Log.d(TAG, AdZoneError.E_30604.toString() + " Failed to close Interstitial Activity.");
            }
        } else {
            // The collapse runs before completion is reported, so the restored size and "default"
            // state are sent before the page's call finishes.
            closeExpandedView(view, uri);
            // notify webpage that the call has completed
            _bridge.nativeCallComplete(uri.getHost());
        }
    }

    /**
     * Attempts to open web url
     *
     * @param uri
     */
    private void onOpenMessage(WebView view, Uri uri) {
        // The URL is launched in the native browser via a VIEW intent.

        try {
            // A missing url parameter or a context with no Activity makes this block throw, and
            // the exception is only logged.
            final Intent openUrlIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri.getQueryParameter("url")));
            // Limits the intent to activities that declare they can be opened from a browsable
            // link.
            openUrlIntent.addCategory(Intent.CATEGORY_BROWSABLE);

            Activity activity = getActivity (view);
            activity.startActivity(openUrlIntent);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // The click is reported to the listener whether or not the browser launch worked.
        if(adRequest != null && adRequest.adRequestListener != null) {
            adRequest.adRequestListener.OnClicked(adRequest);
        }
        _bridge.nativeCallComplete(uri.getHost());
    }

    /**
     * Expands the {@link WebView} that was clicked on.
     */
    private void onExpandMessage(final WebView view, final Uri uri) {
        // Only a null url takes the overlay path; when a url is given, that block is skipped and
        // only the hide-button, state, completion, size and listener steps further down run.
        String desiredUrl = uri.getQueryParameter("url");
        ///
        /// Expand only makes sense for inline ad units.
        ///

        DisplayMetrics dm = null;
        // Interstitials already fill the screen, so expand is answered with an error event and
        // nothing else.
        if (_bridge.isInterstitial()) {
            _bridge.notifyErrorEvent("Invalid Command", "expand");
        } else {
            dm = view.getResources().getDisplayMetrics();

            ///
            // If the URL to be expanded into is blank, the current url which
            // triggered the "expand" event is re-used and the current view is expanded.
            ///
            if (desiredUrl == null) {
                ///
                // Just expand into the current context
                ///
                if (!(view.getContext() instanceof Activity)) {
                    // this can only expand if its in a modal context
                    _bridge.notifyErrorEvent("Invalid Command", "expand");
                    // Leaves early with no state change when the WebView is not directly hosted by
                    // an Activity.
                    return;
                } else {

                    activity = (Activity) view.getContext();
                    currentContentView = activity.findViewById(android.R.id.content);
                    currentParent = (ViewGroup) view.getParent();
                    // The current parent must give the view MarginLayoutParams, or this cast
                    // throws; these saved params are the ones restored on close.
                    currentLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                    // The size saved here comes from getWidth and getHeight, which give the last
                    // laid-out pixel size, not the result of this measure call.
                    view.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    currentWidth = view.getWidth();
                    currentHeight = view.getHeight();

                    int[] location = new int[2];
                    // The on-screen position is saved so that closeExpandedView can report where
                    // the ad sits again after collapse.
                    view.getLocationOnScreen(location);
                    currentX = location[0];
                    currentY = location[1];

                    Log.v(TAG, "Ad View layoutParams prior to expand, x = " + currentLayoutParams.leftMargin + ", y=" + currentLayoutParams.topMargin + ", w=" + currentLayoutParams.width + ", h=" + currentLayoutParams.height);

                    // A View can have only one parent, so it has to be removed before it is added
                    // to the overlay, or addView throws IllegalStateException.
                    if (currentParent != null) {
                        currentParent.removeView(view);
                    }

                    /// TODO: are we sure that our rootview/main contentview is always a fullscreen viewgroup?
                    if (fullScreenLayout == null) {
                        fullScreenLayout = new RelativeLayout(view.getContext());
                    } else {
                        // A reused overlay is emptied and detached from any old parent, so adding
                        // it to the content root below does not fail.
                        fullScreenLayout.removeAllViews();
                        //if parent is visible and attach to other view, the layout will not render properly.
                        if (fullScreenLayout.getParent() != null) {
                            ((ViewGroup) fullScreenLayout.getParent()).removeView(fullScreenLayout);
                        }
                    }
                    fullScreenLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    fullScreenLayout.setBackgroundColor(Color.LTGRAY);
                    fullScreenLayout.setVisibility(View.VISIBLE);

                    // The close button is detached from wherever it sits now so that it can be
                    // added to the overlay.
                    if (adRequest.closeImageButton != null && adRequest.closeImageButton.getParent() != null) {
                        ((ViewGroup) adRequest.closeImageButton.getParent()).removeView(adRequest.closeImageButton);
                    }

                    // The button size and margins come from dimen resources, and the rules pin the
                    // button to the overlay's top-right corner.
                    RelativeLayout.LayoutParams closeButtonPl = new RelativeLayout.LayoutParams((int) view.getContext().getResources().getDimension(R.dimen.closeButtonWidth), (int) view.getContext().getResources().getDimension(R.dimen.closeButtonHeight));
                    closeButtonPl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    closeButtonPl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    int closeButtonMargin = (int) view.getContext().getResources().getDimension(R.dimen.closeButtonMargin);
                    closeButtonPl.setMargins(closeButtonMargin, closeButtonMargin, closeButtonMargin, closeButtonMargin);
                    adRequest.closeImageButton.setLayoutParams(closeButtonPl);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.topMargin = 0;
                    params.leftMargin = 0;
                    view.setVisibility(View.VISIBLE);

                    // Two steps need to be taken for adding a view in the current activity.
                    // 1. Add the view to activity's root view (android.R.id.content)
                    // 2. Add close button.
                    if (activity != null) {
                        // The overlay is attached to the activity's content root, which must be a
                        // ViewGroup for this cast to work.
                        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                        rootView.addView(fullScreenLayout);
                    }

                    view.setLayoutParams(params);
                    // The ad view is added before the close button, so the button is drawn on top
                    // of it.
                    fullScreenLayout.addView(view);

                    fullScreenLayout.addView(adRequest.closeImageButton);

                    //useCustomClose is parsed here.
                    useCustomClose = parseCloseUri(uri);

                    // The click listener keeps the same view and uri, so tapping the button runs
                    // the same path as a creative close command.
                    adRequest.closeImageButton.setEnabled(true);

                    adRequest.closeImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCloseMessage(view, uri);
                        }
                    });
                }
            }
            // Also applies on the url path, where useCustomClose still holds whatever an earlier
            // message set.
            if (useCustomClose) {
                adRequest.closeImageButton.setVisibility(View.INVISIBLE);

            }
            _bridge.setState(EMRAIDState.EXPANDED.toString());

            ///
            // notify webpage that the call has completed
            ///
            _bridge.nativeCallComplete(uri.getHost());

            // On the url path dm is still null, so the display metrics are taken from the ad view
            // instead.
            if(adRequest.adView != null) {
                if(dm == null) {
                    dm = adRequest.adView.getResources().getDisplayMetrics();

                }

                // The expanded area is reported as starting at 0,0 and covering the full display,
                // converted from pixels.
                _bridge.setExpandSizeChanges(0, 0, FMSDKUtils.convertToDips(dm.widthPixels, dm), FMSDKUtils.convertToDips(dm.heightPixels, dm));
                if (adRequest != null && adRequest.adRequestListener != null) {
                    adRequest.adRequestListener.OnExpanded(adRequest);
                }
            }
        }
    }


    /**
     * Logs the requested video URL
     */
    private void onPlayVideoMessage(WebView view, Uri uri) {
        // Only logs the requested url; no video is played, but the call is still completed.
        Log.v(TAG, "playVideo - url = " + uri.getQueryParameter("url"));

        // notify webpage that the call has completed
        _bridge.nativeCallComplete(uri.getHost());
    }


    /**
     * Logs the requested picture URL
     */
    private void onStorePictureMessage(final WebView view, final Uri uri) {
        // Only logs the url; no picture is saved.
        Log.v(TAG, "storePicture - url = " + uri.getQueryParameter("url"));

        // notify webpage that the call has completed
        _bridge.nativeCallComplete(uri.getHost());
    }

    /**
     * Logs the requested calendar event URL
     */
    private void onCreateCalendarEventMessage(final WebView view, final Uri uri) {
        // Only logs; no calendar event is created.
        Log.v(TAG, "createCalendarEvent - url = " + uri.getQueryParameter("url"));

        // notify webpage that the call has completed
        _bridge.nativeCallComplete(uri.getHost());
    }


    /**
     * Attempts to do nothing (called when we have a bad message)
     *
     * @param uri
     */
    private void onFallbackMessage(WebView view, Uri uri) {
        // Unknown commands still get a completion reply.
        Log.w(TAG, "Unknown Message: " + uri.toString());

        // notify webpage that the call has completed
        _bridge.nativeCallComplete(uri.getHost());
    }

    /**
     * Toggle whether to use custom close
     *
     * @param uri
     */
    private void onUseCustomCloseMessage(WebView view, Uri uri) {
        // Any exception makes the page receive an error event instead of a completion reply.
        try {
            useCustomClose = parseCloseUri(uri);

            // The button's visibility changes only when the ad view can close; otherwise only the
            // flag is updated.
            if (AdUnitCloses(view)) {
                if (useCustomClose) {
                    if (adRequest != null && adRequest.closeImageButton != null) {
                        adRequest.closeImageButton.setVisibility(View.INVISIBLE);
                    }

                } else {
                    if (adRequest != null && adRequest.closeImageButton != null) {
                        adRequest.closeImageButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            _bridge.nativeCallComplete(uri.getHost());
        } catch (Exception ex) {
            Log.v(TAG, AdZoneError.E_30604 + " Failed to execute useCustomCloseMessage command " + ex.getMessage());
            _bridge.notifyErrorEvent("Failed to execute use custom close ", uri.getHost());
        }
    }

    /**
     * Only the exact text "true" gives true; "TRUE", "1", a missing parameter or a null uri all
     * give false.
     */
    private boolean parseCloseUri(Uri uri) {
        boolean result = false;
        if (uri != null) {
            String usecustomcloseAsString = uri.getQueryParameter("shouldUseCustomClose");
            if (usecustomcloseAsString != null && usecustomcloseAsString.equals("true")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Closes the expanded view and dismisses it
     *
     * @param uri
     */
    private void closeExpandedView(WebView webView, Uri uri) {
        // Undoes onExpandMessage by removing the overlay from the content root, putting the view
        // back into its saved parent with its saved size, then sending the default state and
        // OnCollapsed.
        Log.v(TAG, "Closing expanded view " + uri.getHost());
        // Do nothing if we don't have a view that closes either by 6 seconds timer or creative
        if (AdUnitCloses(webView)) {
            // No overlay means nothing is expanded, so nothing is changed and no state or listener
            // event is sent.
            if (fullScreenLayout == null)
                return;

            // Uses the activity saved during expand.
            ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);

            if (rootView != null)
                rootView.removeView(fullScreenLayout);

            if (adRequest.closeImageButton != null && adRequest.closeImageButton.getParent() != null) {
                ((ViewGroup) adRequest.closeImageButton.getParent()).removeView(webView);
            }

            fullScreenLayout.removeView(webView);
            fullScreenLayout.removeView(adRequest.closeImageButton);
            fullScreenLayout.removeAllViews();
            // The overlay is dropped, so the next expand builds a new one.
            fullScreenLayout = null;

            // GONE removes the button from layout entirely, unlike the INVISIBLE used for custom
            // close.
            adRequest.closeImageButton.setVisibility(View.GONE);

            if (currentLayoutParams != null) {
                // Restores the pixel width and height captured before expand onto the saved
                // params, keeping their original margins.
                currentLayoutParams.height = currentHeight;
                currentLayoutParams.width = currentWidth;

                // Restore previous layout and size; the layout params keep their margins.
                webView.setLayoutParams(currentLayoutParams);
                webView.setVisibility(View.VISIBLE);
                ///
                //  notify webpage that the expanded view has been closed
                ///
                DisplayMetrics dm = webView.getResources().getDisplayMetrics();
                // The saved pixel size is converted for the bridge; the position is the saved
                // on-screen location.
                _bridge.setCurrentAdPosition(currentX, currentY, FMSDKUtils.convertToDips(currentLayoutParams.width, dm), FMSDKUtils.convertToDips(currentLayoutParams.height, dm));
                _bridge.notifySizeChangeEvent(FMSDKUtils.convertToDips(currentLayoutParams.width, dm), FMSDKUtils.convertToDips(currentLayoutParams.height, dm));
            }

            ///
            // add the content back into its previous parent container if available
            ///
            if (currentParent != null) {
                // Re-adds the view to its original parent with the restored params.
                currentParent.addView(webView, currentLayoutParams);
            }

            _bridge.setState("default");

            if (adRequest != null && adRequest.adRequestListener != null) {
                adRequest.adRequestListener.OnCollapsed(adRequest);
            }
        }
    }
}
