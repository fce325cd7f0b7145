// Stand-in for the Mobvista SDK's reward (the SDK is not served): name and amount, from JSON.
package com.mobvista.msdk.reward.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardInfo {
    private final String name;
    private final int amount;

    private RewardInfo(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    /** {"name": …, "amount": …}; throws when the text is not such JSON. */
    public static RewardInfo parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new RewardInfo(object.getString("name"), object.getInt("amount"));
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
