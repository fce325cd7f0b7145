// Stand-in for the Mobvista SDK's page event sender (the SDK is not served): the event is
// dispatched in the page as a DOM CustomEvent whose detail is the data.
package com.mobvista.msdk.mvjscommon.windvane;

import android.webkit.WebView;

import org.json.JSONObject;

public final class WindVaneEventSender {
    private static final WindVaneEventSender instance = new WindVaneEventSender();

    public static WindVaneEventSender getInstance() {
        return instance;
    }

    public void fireEvent(WebView webView, String event, String data) {
        if (webView != null) {
            webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(event)
                    + ", {detail: " + JSONObject.quote(data) + "}));", null);
        }
    }
}
