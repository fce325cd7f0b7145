// Stand-in for the Mobvista SDK's report table (the SDK is not served): reports kept to be sent
// later.
package com.mobvista.msdk.base.db;

import android.content.ContentValues;

import com.mobvista.msdk.videocommon.report.VideoReport;

public class ReportDao {
    private final DatabaseHelper helper;

    private ReportDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static ReportDao getInstance(DatabaseHelper helper) {
        return new ReportDao(helper);
    }

    public void insert(VideoReport report) {
        ContentValues values = new ContentValues();
        values.put("key", report.getKey());
        values.put("network_type", report.getNetworkType());
        values.put("data", report.getData());
        values.put("message", report.getMessage());
        values.put("time", System.currentTimeMillis());
        helper.getWritableDatabase().insert("report", null, values);
    }
}
