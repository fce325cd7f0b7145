// Stand-in for the Mobvista SDK's settings manager (the SDK is not served): the settings that the
// SDK hands over. There is no settings server here.
package com.mobvista.msdk.reward.setting;

import com.mobvista.msdk.base.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RewardSettingManager {
    private static final RewardSettingManager instance = new RewardSettingManager();
    private static final Map<String, RewardUnitSetting> unitSettings = new ConcurrentHashMap<>();
    private static RewardSetting rewardSetting;

    public static RewardSettingManager getInstance() {
        return instance;
    }

    /** The way in: the app-wide setting and a unit's setting, as the SDK's settings answer gives them. */
    public static void setSettings(RewardSetting setting, String appId, String unitId, RewardUnitSetting unitSetting) {
        rewardSetting = setting;
        unitSettings.put(appId + "_" + unitId, unitSetting);
    }

    public static RewardSetting getRewardSetting() {
        return rewardSetting;
    }

    public static RewardUnitSetting getUnitSetting(String appId, String unitId) {
        return unitSettings.get(appId + "_" + unitId);
    }

    public static void requestRewardSetting() {
        LogUtil.info("RewardSettingManager", "no settings server: the setting stays as handed over");
    }
}
