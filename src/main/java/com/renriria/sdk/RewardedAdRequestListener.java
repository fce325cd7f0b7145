package com.renriria.sdk;

/**
 * Listener of a rewarded request; told when the user has earned the reward.
 */
public interface RewardedAdRequestListener extends AdRequestListener {

    /**
     * Takes no request argument, unlike the inherited events.
     */
    void shouldRewardUser();
}
