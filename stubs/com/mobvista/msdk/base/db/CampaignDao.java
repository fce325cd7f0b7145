// Stand-in for the Mobvista SDK's campaign table (the SDK is not served): the ids of played
// campaigns.
package com.mobvista.msdk.base.db;

import android.content.ContentValues;

public class CampaignDao {
    private final DatabaseHelper helper;

    private CampaignDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static CampaignDao getInstance(DatabaseHelper helper) {
        return new CampaignDao(helper);
    }

    public void insert(String campaignId) {
        ContentValues values = new ContentValues();
        values.put("id", campaignId);
        values.put("time", System.currentTimeMillis());
        helper.getWritableDatabase().insert("campaign", null, values);
    }
}
