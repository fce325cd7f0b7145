// Stand-in for the Mobvista SDK's app-wide reward setting (the SDK is not served).
package com.mobvista.msdk.reward.setting;

public class RewardSetting {
    private final long vcct;

    public RewardSetting(long vcct) {
        this.vcct = vcct;
    }

    /** Seconds that the player may stall before it times out. */
    public long getVcct() {
        return vcct;
    }
}
