// Stand-in for the Mobvista SDK's sound switch (the SDK is not served): an image that shows
// whether the sound is on.
package com.mobvista.msdk.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.voodoo.ballshoot.R;

public class SoundImageView extends ImageView {
    private boolean soundOn;

    public SoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoundStatus(boolean on) {
        soundOn = on;
        setImageResource(on ? R.drawable.mobvista_reward_sound_open : R.drawable.mobvista_reward_sound_close);
    }

    public boolean getStatus() {
        return soundOn;
    }
}
