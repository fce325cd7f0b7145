// Stand-in for the Mobvista SDK's web page listener (the SDK is not served).
package com.mobvista.msdk.mvjscommon.windvane;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface MvWindVaneWebViewListener {

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);

    void shouldOverrideUrlLoading(WebView webView, String url);
}
