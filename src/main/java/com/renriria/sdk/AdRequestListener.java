package com.renriria.sdk;

/**
 * Receives the events of one ad request.
 */
public interface AdRequestListener {

    void OnLoaded(AdRequest request);

    void OnFailed(AdRequest request, AdZoneError error);

    void OnClicked(AdRequest request);

    void OnExpanded(AdRequest request);

    /**
     * AdZoneActivity calls this from onDestroy when its screen closes.
     */
    void OnCollapsed(AdRequest request);
}
