// Stand-in for the Mobvista SDK's request parameters (the SDK is not served): a URL-encoded query.
package com.mobvista.msdk.base.common.request;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void add(String name, String value) {
        params.put(name, value);
    }

    public String toParamString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(String.valueOf(param.getValue())));
        }
        return query.toString();
    }
}
