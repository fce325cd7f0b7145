// Stand-in for the Mobvista SDK's tracking reporter (the SDK is not served): a GET of the URL off
// the main thread, the answer read and dropped.
package com.mobvista.msdk.base.common.report;

import android.content.Context;

import com.mobvista.msdk.base.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlReporter {
    private static final String TAG = "UrlReporter";

    public UrlReporter(Context context) {
    }

    public void report(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        while (in.read() != -1) {
                            // drain
                        }
                    }
                    LogUtil.debug(TAG, "reported " + url + " " + connection.getResponseCode());
                } catch (Exception e) {
                    LogUtil.debug(TAG, "report failed " + url + " " + e);
                }
            }
        }).start();
    }
}
