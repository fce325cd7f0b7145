/*
 * Shows a READY interstitial or rewarded request full screen. Show() stores the request in the
 * static field and starts this screen. onCreate takes the request, gives it a fresh WebView as its
 * ad view, lays that view out full size with the close button in the top right corner, and loads
 * the request's URL. The MRAID handler kept in the view's tag is told about visibility on resume
 * and pause. On destroy it is cleared, after the listener hears OnCollapsed.
 */
package com.renriria.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Full-screen ad screen of an interstitial or rewarded request: the ad's WebView, with this
 * screen as its Context, and the close button over it.
 */
public class AdZoneActivity extends Activity {

    // The request that Show() hands to the screen it starts
    static AdRequest request;

    private AdRequest adRequest;
    private MRAIDMessageHandler mraidHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adRequest = request;
        // Started without Show() there is no request, so the screen closes at once; the null
        // checks in onResume and onDestroy cover this path.
        if (adRequest == null) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        // Replacing adView lets clear() stop this screen's view rather than an older one.
        adRequest.adView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AdZoneWebViewClient(adRequest));

        adRequest.closeImageButton = AdRequest.createCloseButton(this);
        adRequest.closeImageButton.setVisibility(View.INVISIBLE);
        adRequest.closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams closeButtonPl = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.closeButtonWidth), (int) getResources().getDimension(R.dimen.closeButtonHeight));
        closeButtonPl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonPl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        int closeButtonMargin = (int) getResources().getDimension(R.dimen.closeButtonMargin);
        closeButtonPl.setMargins(closeButtonMargin, closeButtonMargin, closeButtonMargin, closeButtonMargin);
        layout.addView(adRequest.closeImageButton, closeButtonPl);
        setContentView(layout);

        // The URL was built by load() before the state became READY, which Show() requires.
        webView.loadUrl(adRequest.getAdUrl());
        mraidHandler = (MRAIDMessageHandler) webView.getTag(R.id.FM_MRAIDHandler);
        mraidHandler.showCustomCloseButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate returned early.
        if (mraidHandler != null) {
            mraidHandler.setVisibility(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mraidHandler != null) {
            mraidHandler.setVisibility(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the caller enabled it with enableBackPress(true).
        if (adRequest.isBackPressEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adRequest != null) {
            // Each destroyed screen that has a request reports OnCollapsed, whatever closed it.
            if (adRequest.adRequestListener != null) {
                adRequest.adRequestListener.OnCollapsed(adRequest);
            }
            mraidHandler.clear();
        }
    }
}
