// Stand-in for the Mobvista SDK's played-campaign cache (the SDK is not served).
package com.mobvista.msdk.videocommon.cache;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayedCampaignCache {
    private static final PlayedCampaignCache instance = new PlayedCampaignCache();
    private final Map<String, List<CampaignEx>> played = new ConcurrentHashMap<>();

    public static PlayedCampaignCache getInstance() {
        return instance;
    }

    public synchronized void add(CampaignEx campaign, String unitId) {
        List<CampaignEx> campaigns = played.get(unitId);
        if (campaigns == null) {
            campaigns = new ArrayList<>();
            played.put(unitId, campaigns);
        }
        if (campaign != null && !campaigns.contains(campaign)) {
            campaigns.add(campaign);
        }
    }
}
