// Stand-in for the Mobvista SDK's video report (the SDK is not served): one event to report.
package com.mobvista.msdk.videocommon.report;

public class VideoReport {
    private final String key;
    private final int networkType;
    private final String data;
    private final String message;

    public VideoReport(String key, int networkType, String data, String message) {
        this.key = key;
        this.networkType = networkType;
        this.data = data;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
