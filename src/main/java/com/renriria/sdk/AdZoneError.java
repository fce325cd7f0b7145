package com.renriria.sdk;

/**
 * Error codes reported to {@link AdRequestListener#OnFailed}.
 */
public enum AdZoneError {
    /**
     * Raised by AdRequest.load when the zone id is null or "".
     */
    E_30400, // no zone id
    E_30401, // no bid or the page failed to load
    E_30402,
    E_30403,
    E_30500,
    E_30501,
    E_30600,
    E_30601,
    E_30604  // a native MRAID step failed
}
