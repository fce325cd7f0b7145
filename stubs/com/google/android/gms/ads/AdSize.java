// Stand-in for Google Mobile Ads' AdSize (play-services-ads-lite is not served): only the type
// that MRAIDMessageHandler reads from a WebView's FM_WebViewSize tag.
package com.google.android.gms.ads;

/**
 * Empty in this stub, unlike Google Mobile Ads, whose AdSize has a width, a height and constants
 * such as BANNER.
 */
public final class AdSize {
}
