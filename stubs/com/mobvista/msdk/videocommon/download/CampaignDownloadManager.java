// Stand-in for the Mobvista SDK's download manager (the SDK is not served): each unit's campaign
// task, and whether a video is showing or playing.
package com.mobvista.msdk.videocommon.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CampaignDownloadManager {
    private static final CampaignDownloadManager instance = new CampaignDownloadManager();
    private final Map<String, CampaignDownloadTask> tasks = new ConcurrentHashMap<>();
    private boolean showing;
    private boolean playing;

    public static CampaignDownloadManager getInstance() {
        return instance;
    }

    /** The way in: the SDK hands over a unit's campaign task once its campaign is loaded. */
    public void addTask(String unitId, CampaignDownloadTask task) {
        tasks.put(unitId, task);
    }

    public CampaignDownloadTask getTask(String unitId) {
        return tasks.get(unitId);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
