// Stand-in for the Mobvista SDK's rewarded-video listener (the SDK is not served).
package com.mobvista.msdk.reward.callback;

import com.mobvista.msdk.reward.entity.RewardInfo;

public interface RewardVideoCallback {

    void onAdShow();

    void onAdClose(boolean completed, RewardInfo rewardInfo);

    void onShowFail(String message);

    void onVideoAdClicked(String unitId);
}
