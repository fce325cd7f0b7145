// Stand-in for the Mobvista SDK's video download task (the SDK is not served): a campaign, the
// state of its video's download, where it was saved, and its play state.
package com.mobvista.msdk.videocommon.download;

import com.mobvista.msdk.base.entity.CampaignEx;

public class CampaignDownloadTask {
    private final CampaignEx campaign;
    private final int state;
    private final String videoLocalPath;
    private boolean playEnded;
    private boolean videoShown;
    private boolean played;

    /** State 5: the video is downloaded, at videoLocalPath. */
    public CampaignDownloadTask(CampaignEx campaign, int state, String videoLocalPath) {
        this.campaign = campaign;
        this.state = state;
        this.videoLocalPath = videoLocalPath;
    }

    public CampaignEx getCampaign() {
        return campaign;
    }

    public int getState() {
        return state;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public void setPlayEnded(boolean playEnded) {
        this.playEnded = playEnded;
    }

    public void setVideoShown(boolean videoShown) {
        this.videoShown = videoShown;
    }

    public void markPlayed() {
        played = true;
    }
}
