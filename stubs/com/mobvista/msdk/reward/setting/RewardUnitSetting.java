// Stand-in for the Mobvista SDK's setting of one rewarded unit (the SDK is not served), read from
// the settings server's JSON.
package com.mobvista.msdk.reward.setting;

import org.json.JSONObject;

public class RewardUnitSetting {
    private final JSONObject json;

    public RewardUnitSetting(JSONObject json) {
        this.json = json;
    }

    public int getClickMode() {
        return json.optInt("clickMode");
    }

    /** The chance, 0 to 1, that watching earns the reward. */
    public double getRewardProbability() {
        return json.optDouble("rewardProbability", 1);
    }

    /** The second of play at which the only-impression URL is sent; -1 for none. */
    public int getOnlyImpressionTime() {
        return json.optInt("onlyImpressionTime", -1);
    }

    /** The share of play, in percent, at which the only-impression URL is sent. */
    public int getReportPercent() {
        return json.optInt("reportPercent", 100);
    }
}
