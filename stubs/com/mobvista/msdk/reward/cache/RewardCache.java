// Stand-in for the Mobvista SDK's rewarded-video cache (the SDK is not served): listeners by
// unit id, played campaigns, and the only-impression URLs already sent.
package com.mobvista.msdk.reward.cache;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.reward.callback.RewardVideoCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RewardCache {
    /** The way in: the SDK puts a unit's listener here before it starts the screen. */
    public static Map<String, RewardVideoCallback> listenerMap = new ConcurrentHashMap<>();
    public static Map<String, List<String>> playedCampaignMap = new ConcurrentHashMap<>();
    public static Map<String, Long> onlyImpressionMap = new ConcurrentHashMap<>();

    private RewardCache() {
    }

    public static void addPlayedCampaignId(String unitId, String campaignId) {
        List<String> ids = playedCampaignMap.get(unitId);
        if (ids == null) {
            ids = new ArrayList<>();
            playedCampaignMap.put(unitId, ids);
        }
        if (!ids.contains(campaignId)) {
            ids.add(campaignId);
        }
    }

    public static void markCampaignPlayed(String unitId, CampaignEx campaign) {
        if (unitId != null && campaign != null && campaign.getId() != null) {
            addPlayedCampaignId(unitId, campaign.getId());
        }
    }
}
