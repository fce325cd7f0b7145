// Stand-in for the Mobvista SDK's controller (the SDK is not served): the app id that the SDK
// was started with.
package com.mobvista.msdk.base.controller;

public final class SdkController {
    private static final SdkController instance = new SdkController();
    private String appId;

    public static SdkController getInstance() {
        return instance;
    }

    /** The way in: the app id, as the SDK's start hands it over. */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
