// Stand-in for the Mobvista SDK's reward HTTP client (the SDK is not served): a GET of the URL
// with the parameters off the main thread; the listener is answered on the main thread.
package com.mobvista.msdk.reward.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.base.common.request.MvHttpListener;
import com.mobvista.msdk.base.common.request.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RewardHttpClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RewardHttpClient(Context context) {
    }

    public void request(final String url, RequestParams params, final MvHttpListener listener) {
        final String query = params.toParamString();
        listener.onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
                    code = connection.getResponseCode();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    final String text = body.toString("UTF-8");
                    final int responseCode = code;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAfterExecute(text, responseCode, url, query);
                        }
                    });
                } catch (final Exception e) {
                    final int responseCode = code;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onExecuteException(String.valueOf(e), responseCode, url, query);
                        }
                    });
                }
            }
        }).start();
    }
}
