// Stand-in for the Mobvista SDK's rating star (the SDK is not served): a lit or unlit star image.
package com.mobvista.msdk.reward.view;

import android.content.Context;
import android.widget.ImageView;

import io.voodoo.ballshoot.R;

public class StarLevelView extends ImageView {

    public StarLevelView(Context context) {
        super(context);
    }

    public void setState(boolean lit) {
        setImageResource(lit ? R.drawable.mobvista_reward_star_sel : R.drawable.mobvista_reward_star_nor);
    }
}
