/*
 * Ad view states, each printed by toString as a capitalized name.
 */
package com.renriria.sdk;

enum EMRAIDState {
    LOADING("Loading"),
    DEFAULT("Default"),
    RESIZED("Resized"),
    EXPANDED("Expanded"),
    HIDDEN("Hidden");

    private final String friendlyName;

    EMRAIDState(final String friendlyName) {
        this.friendlyName = friendlyName;
    }

    @Override
    public String toString() {
        return friendlyName;
    }

    /**
     * Case-insensitive lookup by state name, where any unrecognised name maps to DEFAULT and a
     * null name throws at toLowerCase. It is an instance method, so it is called on a constant:
     * for example, LOADING.fromName("Hidden") returns HIDDEN.
     */
    EMRAIDState fromName(final String name) {
        switch (name.toLowerCase()) {
            case "loading":
                return LOADING;
            case "resized":
                return  RESIZED;
            case "expanded":
                 return EXPANDED;
            case "hidden":
                return HIDDEN;
            case "default":
            default:
                return DEFAULT;
        }
    }
}
