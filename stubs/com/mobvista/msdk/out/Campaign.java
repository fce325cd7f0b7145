// Stand-in for the Mobvista SDK's public campaign (the SDK is not served): what an ad shows.
package com.mobvista.msdk.out;

public class Campaign {
    protected String id;
    protected String appName;
    protected String appDesc;
    protected String imageUrl;
    protected String iconUrl;
    protected String adCall;
    protected float rating;

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAdCall() {
        return adCall;
    }

    public float getRating() {
        return rating;
    }
}
