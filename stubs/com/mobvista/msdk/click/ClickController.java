// Stand-in for the Mobvista SDK's click handling (the SDK is not served): a click opens the
// campaign's click URL with a VIEW intent and tells the tracking listener.
package com.mobvista.msdk.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.LogUtil;
import com.mobvista.msdk.out.MvNativeHandler;

public class ClickController {
    private static final String TAG = "ClickController";
    private final Context context;
    private MvNativeHandler.NativeTrackingListener trackingListener;

    public ClickController(Context context, String unitId) {
        this.context = context;
    }

    /** The unit's click mode when it sets one, else the campaign's own. */
    public static int resolveClickType(int clickMode, CampaignEx campaign) {
        return clickMode != 0 ? clickMode : campaign.getTtc_type();
    }

    public void preClick(CampaignEx campaign, int clickType) {
        // Resolving redirects ahead of the click is the real SDK's; the click opens the URL as given.
        LogUtil.debug(TAG, "preClick " + campaign.getClickURL());
    }

    public void setTrackingListener(MvNativeHandler.NativeTrackingListener listener) {
        trackingListener = listener;
    }

    public void click(CampaignEx campaign) {
        String url = campaign.getClickURL();
        if (trackingListener != null) {
            trackingListener.onStartRedirection(campaign, url);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (trackingListener != null) {
                trackingListener.onFinishRedirection(campaign, url);
            }
        } catch (Exception e) {
            LogUtil.debug(TAG, "click failed " + e);
            if (trackingListener != null) {
                trackingListener.onRedirectionFailed(campaign, url);
            }
        }
    }

    public void handleClick(CampaignEx campaign, MvNativeHandler.NativeAdListener listener) {
        click(campaign);
        listener.onAdClick(campaign);
    }

    public void release() {
        trackingListener = null;
    }
}
