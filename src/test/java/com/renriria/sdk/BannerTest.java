/*
 * Tests inline banners that render in a caller-supplied WebView and talk to the SDK through URL
 * messages. `Recorder.send` feeds each message to the view's WebViewClient as the page would. The
 * test then checks the listener calls, the bridge scripts captured from `evaluateJavascript`, logs
 * and view hierarchy. The fixture's WebView records scripts instead of running them, and it sizes
 * and positions itself as a real one would. The expand and close tests rely on this to check that
 * the banner returns to its original parent and layout.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private final Recorder recorder = new Recorder();
    /**
     * Every script the SDK asks the WebView to run, in order. Tests read this list to check bridge
     * calls.
     */
    private final List<String> scripts = new ArrayList<>();
    private Activity activity;
    private RelativeLayout parent;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new RelativeLayout(activity);
        // Subclass created per test, so that scripts are captured and measurement and layout give
        // real sizes under Robolectric.
        webView = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }

            // As a real WebView sizes itself (under Robolectric it keeps no frame): an exact size
            // as given, else its page's height
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // With the 320x50 params both specs are exact, giving 320 by 50. A height that is
                // not exact, such as in a full-screen container that wraps, gives 250.
                setMeasuredDimension(MeasureSpec.getSize(widthSpec),
                        MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightSpec) : 250);
            }

            @Override
            protected boolean setFrame(int left, int top, int right, int bottom) {
                // Stores the bounds so that `getLeft`, `getTop`, width and height read back what
                // layout assigned. Returning true reports the frame as changed.
                setLeft(left);
                setTop(top);
                setRight(right);
                setBottom(bottom);
                return true;
            }
        };
        // These 320x50 params, with the margins set in the expand test, are what must come back
        // after a collapse.
        parent.addView(webView, new RelativeLayout.LayoutParams(320, 50));
        activity.setContentView(parent);
    }

    /**
     * Creates a banner and waits until it has either loaded its URL or reported a result. An empty
     * zone only reports a failure, so waiting for the URL alone would time out.
     */
    private AdRequest banner(String zoneId) {
        AdRequest request = AdZone.Banner(webView, zoneId, recorder.as(AdRequestListener.class));
        Recorder.await(() -> shadowOf(webView).getLastLoadedUrl() != null || !recorder.events.isEmpty());
        return request;
    }

    @Test
    public void bannerLoadsTheZonesAdAndReportsPageMessages() {
        banner("zone-7");
        String url = shadowOf(webView).getLastLoadedUrl();
        // The ad URL starts with the configured server URL followed by `?zoneId=` and the zone id.
        assertTrue(url, url.startsWith(activity.getString(R.string.adzone_server_url) + "?zoneId=zone-7"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Every SDK message returns true, meaning the WebView must not navigate to it.
        assertTrue(Recorder.send(webView, "fm://loaded"));
        assertTrue(Recorder.send(webView, "fm://nobid"));
        assertTrue(Recorder.send(webView, "fm://failLoad"));
        assertTrue(Recorder.send(webView, "mopub://failLoad"));
        // nobid, failLoad, and failLoad under the mopub scheme each map to the same error E_30401.
        assertEquals(Arrays.asList("OnLoaded", "OnFailed E_30401", "OnFailed E_30401", "OnFailed E_30401"), recorder.events);
        // An ordinary page URL is not handled, so the WebView loads it itself.
        assertFalse(Recorder.send(webView, "https://example.com/page"));
    }

    @Test
    public void emptyZoneIdFailsWithoutLoading() {
        AdRequest request = banner("");
        assertEquals(Arrays.asList("OnFailed E_30400"), recorder.events);
        // An empty zone id fails with E_30400 before any URL is loaded.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertFalse(request.isReadyToShow());
    }

    @Test
    public void mraidScriptIsServedAndTheBridgeIsToldOnPageLoad() throws Exception {
        banner("zone-7");
        // A page finishing before mraid.js has been requested does not trigger bridge calls, even
        // after 100 ms.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/ad");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("no bridge calls before mraid.js is served", scripts.isEmpty());

        // The SDK serves mraid.js itself as `text/javascript` containing the bridge. Any other
        // script gets null, so the WebView fetches it normally.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://127.0.0.1/mraid.js");
        assertEquals("text/javascript", response.getMimeType());
        assertTrue(read(response.getData()).contains("window.mraidbridge"));
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://127.0.0.1/other.js"));

        ShadowLog.clear();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/ad");
        // After mraid.js was served, page load sends the bridge calls on a 100 ms delay. At 99 ms
        // none have arrived, and at 100 they have, even with a garbage collection in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertTrue(scripts.isEmpty());
        System.gc();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The handler logs the URL of the page that finished.
        assertEquals("the handlers get the page's URL", "Page Loaded for MRAID message handler http://127.0.0.1/ad",
                ShadowLog.getLogsForTag("MRAIDMessageHandler").get(0).msg);
        String all = String.join("\n", scripts);
        for (String call : new String[]{"mraidbridge.setState('default')", "mraidbridge.setScreenSize(",
                "mraidbridge.setMaxSize(", "mraidbridge.setPlacementType('inline')", "mraidbridge.notifyReadyEvent()",
                "mraidbridge.setIsViewable(true)"}) {
            assertTrue(call, all.contains(call));
        }
        // An inline banner gets state, sizes, placement type, ready and viewable, but never the
        // reward timer.
        assertTrue("the 30 s reward timer is only for rewarded ads", !all.contains("shouldRewardUser"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // `read` returns -1 at the end of the stream and otherwise at least one byte for this
        // buffer, so the loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void expandTakesTheFullScreenAndCloseBringsTheBannerBack() {
        // Padding and a top margin are set before loading, so that the collapse below must restore
        // them, not just reattach the view.
        parent.setPadding(0, 40, 0, 0);
        ((RelativeLayout.LayoutParams) webView.getLayoutParams()).topMargin = 20;
        AdRequest request = banner("zone-7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Expand moves the WebView and the close button into a new container under the activity's
        // content view, and tells the page that it is expanded.
        assertTrue(Recorder.send(webView, "mraid://expand"));
        ViewGroup fullScreen = (ViewGroup) webView.getParent();
        assertSame(activity.findViewById(android.R.id.content), fullScreen.getParent());
        assertSame(fullScreen, request.closeImageButton.getParent());
        assertEquals(View.VISIBLE, request.closeImageButton.getVisibility());
        assertTrue(scripts.contains("mraidbridge.setState('expanded');"));

        // The close button puts the WebView back in its parent and detaches the container. It
        // restores the margin and the 320x50 size, then reports OnExpanded followed by
        // OnCollapsed.
        request.closeImageButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(parent, webView.getParent());
        assertNull(fullScreen.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(Arrays.asList(20, 320, 50), Arrays.asList(params.topMargin, params.width, params.height));
        assertEquals(Arrays.asList("OnExpanded", "OnCollapsed"), recorder.events);
        assertTrue(scripts.contains("mraidbridge.setState('default');"));
    }

    @Test
    public void twoBannersKeepTheirOwnMessagesAndExpandedView() {
        AdRequest first = banner("zone-7");
        Recorder other = new Recorder();
        WebView otherView = new WebView(activity);
        parent.addView(otherView, new RelativeLayout.LayoutParams(320, 50));
        // A second banner with its own listener, so the test can check that messages stay with the
        // view that sent them.
        AdZone.Banner(otherView, "zone-8", other.as(AdRequestListener.class));

        Recorder.send(webView, "fm://nobid");
        Recorder.send(webView, "mopub://failLoad");
        Recorder.send(webView, "mraid://expand");
        // A close from the other view, which never expanded, leaves the first banner expanded and
        // reports nothing.
        Recorder.send(otherView, "mraid://close");
        assertSame(first.closeImageButton.getParent(), webView.getParent());
        Recorder.send(webView, "mraid://close");
        assertSame(parent, webView.getParent());
        assertEquals(Arrays.asList("OnFailed E_30401", "OnFailed E_30401", "OnExpanded", "OnCollapsed"), recorder.events);
        // None of the first view's messages reach the second banner's listener.
        assertTrue(other.events.isEmpty());
    }

    @Test
    public void expandWithCustomCloseHidesTheCloseButtonAndClosesFromThePage() {
        AdRequest request = banner("zone-7");
        // With custom close, the close button stays hidden, and only the page's close collapses
        // the banner.
        Recorder.send(webView, "mraid://expand?shouldUseCustomClose=true");
        assertEquals(View.INVISIBLE, request.closeImageButton.getVisibility());
        Recorder.send(webView, "mraid://close");
        assertSame(parent, webView.getParent());
        assertEquals(Arrays.asList("OnExpanded", "OnCollapsed"), recorder.events);
    }

    @Test
    public void openStartsTheBrowserAndReportsAClick() {
        banner("zone-7");
        // The url parameter is URL-decoded and opened with ACTION_VIEW. The banner then reports a
        // click and confirms the call to the page.
        assertTrue(Recorder.send(webView, "mraid://open?url=https%3A%2F%2Fexample.com%2Fland"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/land", intent.getDataString());
        assertEquals(Arrays.asList("OnClicked"), recorder.events);
        assertTrue(scripts.contains("mraidbridge.nativeCallComplete(\"open\");"));
    }

    @Test
    public void otherCommandsCompleteWithoutListenerCalls() {
        banner("zone-7");
        // Each of these, including the unknown "bogus", is handled by confirming the call to the
        // page as the last script, with no listener call.
        for (String command : new String[]{"playVideo", "storePicture", "createCalendarEvent", "usecustomclose", "bogus"}) {
            assertTrue(Recorder.send(webView, "mraid://" + command + "?url=x"));
            assertEquals("mraidbridge.nativeCallComplete(\"" + command + "\");", scripts.get(scripts.size() - 1));
        }
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void pageLogAndVersionMessages() {
        banner("zone-7");
        ShadowLog.clear();
        // Page log messages go to the "LOG" tag at the matching level: log is INFO, warn is WARN,
        // debug is DEBUG and error is ERROR.
        Recorder.send(webView, "log://log?message=one");
        Recorder.send(webView, "log://warn?message=two");
        Recorder.send(webView, "log://debug?message=three");
        Recorder.send(webView, "log://error?message=four");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LOG")) {
            logged.add(item.type + " " + item.msg);
        }
        assertEquals(Arrays.asList(Log.INFO + " one", Log.WARN + " two", Log.DEBUG + " three", Log.ERROR + " four"), logged);

        // The version message stores the page script's version, readable statically, without
        // telling the listener.
        Recorder.send(webView, "fm://version?versionString=3.1.0");
        assertEquals("3.1.0", FractionalMessageHandler.getJSVersionString());
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void registeringWithoutAMessageHandlerThrowsNothing() {
        // A null handler passed to Register with a live request must not throw.
        FractionalMessageHandler.Register(null, banner("zone-7"));
    }

    @Test
    public void clearedRequestTellsNothingMore() {
        AdRequest request = banner("zone-7");
        // After clear, messages from the page reach no listener, though the already loaded URL
        // stays in the view.
        request.clear();
        Recorder.send(webView, "fm://nobid");
        Recorder.send(webView, "mraid://open?url=https%3A%2F%2Fexample.com");
        assertTrue(recorder.events.isEmpty());
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
    }
}
