// Stand-in for the Mobvista SDK's full campaign (the SDK is not served), read from the ad
// server's JSON: the video, its tracking URLs and the end card.
package com.mobvista.msdk.base.entity;

import com.mobvista.msdk.out.Campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CampaignEx extends Campaign {
    private final JSONObject json;

    public CampaignEx(JSONObject json) {
        this.json = json;
        id = json.optString("id", null);
        appName = json.optString("appName", null);
        appDesc = json.optString("appDesc", null);
        imageUrl = json.optString("imageUrl", null);
        iconUrl = json.optString("iconUrl", null);
        adCall = json.optString("adCall", null);
        rating = (float) json.optDouble("rating", 0);
    }

    public String getVideoUrlEncode() {
        return json.optString("videoUrl", null);
    }

    public int getVideoLength() {
        return json.optInt("videoLength");
    }

    public int getWatchMile() {
        return json.optInt("watchMile");
    }

    public int getTImp() {
        return json.optInt("tImp");
    }

    public int getBty() {
        return json.optInt("bty");
    }

    public boolean isPreClick() {
        return json.optBoolean("preClick");
    }

    public int getTtc_type() {
        return json.optInt("ttcType");
    }

    public String getEndScreenUrl() {
        return json.optString("endScreenUrl", null);
    }

    public String getClickURL() {
        return json.optString("clickURL", null);
    }

    public String getNoticeUrl() {
        return json.optString("noticeUrl", null);
    }

    public String getImpressionURL() {
        return json.optString("impressionURL", null);
    }

    public String getOnlyImpressionURL() {
        return json.optString("onlyImpressionURL", null);
    }

    public String getRequestId() {
        return json.optString("requestId", null);
    }

    public String getHost() {
        return json.optString("host", null);
    }

    /** Tracking URLs by the second of play at which they are sent. */
    public Map<Integer, String> getAdvImpList() {
        Map<Integer, String> map = new HashMap<>();
        JSONObject advImp = json.optJSONObject("advImp");
        if (advImp != null) {
            for (Iterator<String> keys = advImp.keys(); keys.hasNext(); ) {
                String second = keys.next();
                map.put(Integer.valueOf(second), advImp.optString(second));
            }
        }
        return map;
    }

    public List<String> getAdUrlList() {
        List<String> list = new ArrayList<>();
        JSONArray urls = json.optJSONArray("adUrlList");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            list.add(urls.optString(i));
        }
        return list;
    }
}
