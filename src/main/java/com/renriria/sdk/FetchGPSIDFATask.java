/*
 * Looks up the device's Google Play advertising ID on a background thread and hands it, or null,
 * to a listener. doInBackground does the blocking lookup, and onPostExecute delivers the result on
 * the UI thread.
 */
package com.renriria.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class FetchGPSIDFATask extends AsyncTask<Void, Void, String> {
    private final Context _context;
    private final ValueCallback<String> _listener;

    FetchGPSIDFATask(Context context, ValueCallback<String> listener) {
        _context = context;
        _listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Stays null when the lookup throws or returns no info, so the listener receives null in
        // both cases.
        String adId = null;

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
            if (adInfo != null) {
                adId = adInfo.getId();
            }
        }
        catch (Exception e) {
            // Any failure, including Play services being unavailable, is logged here and never
            // passed on to the listener.
            Log.d("FetchIDFATask", "Failed to obtain Advertizing Id for device, " + e.getMessage());
        }

        return adId;
    }

    @Override
    protected void onPostExecute(String adId) {
        if (_listener != null)
            _listener.onReceiveValue(adId);
    }
}
