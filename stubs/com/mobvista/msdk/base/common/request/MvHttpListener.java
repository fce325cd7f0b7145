// Stand-in for the Mobvista SDK's HTTP listener (the SDK is not served).
package com.mobvista.msdk.base.common.request;

public interface MvHttpListener {

    void onPreExecute();

    void onAfterExecute(String body, int responseCode, String requestUrl, String queryString);

    void onExecuteException(String message, int responseCode, String requestUrl, String queryString);
}
