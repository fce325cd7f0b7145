package com.renriria.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Sends MRAID state and geometry to the page by evaluating calls on its mraidbridge object. Each
 * method returns false only when there is no WebView or the input is rejected; it does not report
 * whether the script succeeded.
 */
class MRAIDBridge {

    static final String PLACEMENT_TYPE_INST = "interstitial";
    static final String PLACEMENT_TYPE_NONINTS = "inline";
    private static final String TAG = "MRAIDBRIDGE";
    private final WebView view;
    private String state;
    private boolean interstitial;
    private boolean visibility;

    /**
     * Internal usage for execute JavaScript in webkit
     *
     * @param javaScript JavaScript string
     * @return is function executed
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @VisibleForTesting
    private boolean eval(final String javaScript) {
        // The view is final and set in the constructor, so this branch is taken only when the
        // bridge was built with a null WebView.
        if (view == null) {
            Log.v(TAG, AdZoneError.E_30604 + " Failed to execute as webkit is empty.");
            return  false;
        } else {
            Log.v(TAG, "Executing " + javaScript);

            // evaluateJavascript needs API 19. The result is ignored, so a JavaScript error does
            // not change the return value.
            view.evaluateJavascript(javaScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });

            return true;
        }
    }

    // Escapes a value for use inside a quoted JavaScript string literal
    private static String escapeJs(final String value) {
        // The backslash is replaced first so the escapes added after it are not doubled. For
        // example, it\'s stays it\\\'s. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }


    /**
     * Create a new MRAIDBridge
     *
     * @param view the WebView where everything needs to run inside
     * @param interstitial if we are an Interstitial type or not
     */
    MRAIDBridge(final WebView view, final boolean interstitial) {
        this.view = view;
        this.interstitial = interstitial;
    }


    /**
     * Set the View state.
     *
     * @param state View state: loading, default, expanded, hidden, resized
     * @return if the function executed
     */
    boolean setState(final String state) {
        if (TextUtils.isEmpty(state))
            return false;

        // The raw string is stored, but the lowercased form is sent to the page.
        this.state = state;
        Log.d(TAG, "Setting State to " + state);
        return eval("mraidbridge.setState('" + escapeJs(state.toLowerCase()) + "');");
    }


    /**
     * Fire Ready Event to JavaScript
     *
     * @return if event executed
     */
    boolean fireReady() {
        Log.d(TAG, "Firing ready event");
        return eval("mraidbridge.notifyReadyEvent();");
    }


    /**
     * Set Visibility state
     *
     * @param visible  whether the ad is viewable
     * @return If Visibility is set
     */
    boolean setVisibility(final boolean visible) {
        // The flag is kept only when a view exists, so isVisible stays unchanged when the
        // evaluation cannot run.
        if (view != null) {
            visibility = visible;
        }

        Log.d(TAG, "visibility is set to " + visible);
        return eval("mraidbridge.setIsViewable(" + visible + ");");
    }

    /**
     * Report completion of a native call
     *
     * @param command command whose native processing completed
     * @return if the completion was sent or not
     */
    boolean nativeCallComplete(final String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        Log.d(TAG, "Completed native processing " + command);
        return eval("mraidbridge.nativeCallComplete(\"" + escapeJs(command) + "\");");
    }

    /**
     * Return the MRAIDBridge visibility status.
     *
     * @return if advertisement is visible
     */
    boolean isVisible() {
        return visibility;
    }

    /**
     * Set the MRAID screen size.
     *
     * @param w width of screen
     * @param h height of screen
     * @return status of JavaScript event
     */
    boolean setScreenSize(final int w, final int h) {
        return eval("mraidbridge.setScreenSize(" + w + "," + h + ");");
    }

    /**
     * Set the MRAID maximum size.
     *
     * @param w width
     * @param h height
     * @return MRAID update
     */
    boolean setMaxSize(final int w, final int h) {
        return eval("mraidbridge.setMaxSize(" + w + "," + h + ");");
    }

    /**
     * Report on size change.
     *
     * @param w width
     * @param h height
     * @return status of JavaScript event
     */
    boolean notifySizeChangeEvent(final int w, final int h) {
        return eval("mraidbridge.notifySizeChangeEvent(" + w + "," + h + ");");
    }


    /**
     * Notify Javascript of an error
     *
     * @param errorDescription description of error
     * @param action action
     * @return status of JavaScript event
     */
    boolean notifyErrorEvent(final String errorDescription, final String action) {
        return eval("mraidbridge.notifyErrorEvent('" + escapeJs(errorDescription) + "', '" + escapeJs(action) + "');");
    }

    /**
     * Set Javascript Placement Type
     * @return status of JavaScript result
     */
    boolean setPlacementType() {
        if (interstitial) {
            return eval("mraidbridge.setPlacementType('interstitial');");
        } else {
            return eval("mraidbridge.setPlacementType('inline');");
        }
    }

    /**
     * Set various size changes for MRAID
     *
     * @param x x-axis
     * @param y y-axis
     * @param w width
     * @param h height
     * @return status of JavaScript event
     */
    boolean setSizeChanges(final int x, final int y, final int w, final int h) {
        final StringBuilder mraidList = new StringBuilder();

        // The sizes are sent as one script in this order, so the page has its screen, max and
        // position values before the size change event fires. Screen and max size both use the
        // ad's own width and height.
        mraidList.append("mraidbridge.setScreenSize(" + w + "," + h + ");")
                .append("mraidbridge.setMaxSize(" + w + "," + h + ");")
                .append("mraidbridge.setDefaultPosition(" + x + "," + y + "," + w + "," + h + ");")
                .append("mraidbridge.setCurrentPosition(" + x + "," + y + "," + w + "," + h + ");")
                .append("mraidbridge.notifySizeChangeEvent(" + w + "," + h + ");");

        return eval(mraidList.toString());
    }

    /**
     * Set various expand size changes for MRAID.
     *
     * @param x x-axis
     * @param y y-axis
     * @param w width
     * @param h height
     * @return status of JavaScript event
     */
    boolean setExpandSizeChanges(final int x, final int y, final int w, final int h) {
        final StringBuilder mraidList = new StringBuilder();

        // Same as setSizeChanges except the default position is left unchanged, so the page keeps
        // the size it had before expanding.
        mraidList.append("mraidbridge.setScreenSize(" + w + "," + h + ");")
                .append("mraidbridge.setMaxSize(" + w + "," + h + ");")
                .append("mraidbridge.setCurrentPosition(" + x + "," + y + "," + w + "," + h + ");")
                .append("mraidbridge.notifySizeChangeEvent(" + w + "," + h + ");");
        return eval(mraidList.toString());
    }

    /**
     * Updates MRAID Current Position Size
     *
     * @param x x-axis
     * @param y y-axis
     * @param w width
     * @param h height
     * @return status of JavaScript event
     */
    boolean setCurrentAdPosition(final int x, final int y, final int w, final int h) {
        return eval("mraidbridge.setCurrentPosition(" + x + "," + y + "," + w + "," + h + ");");
    }

    /**
     * Set MRAID default position.
     *
     * @param x x-axis
     * @param y y-axis
     * @param w width
     * @param h height
     * @return status of JavaScript event
     */
    boolean setDefaultAdPosition(final int x, final int y, final int w, final int h) {
        return eval("mraidbridge.setDefaultPosition(" + x + "," + y + "," + w + "," + h + ");");
    }

    boolean isInterstitial() { return interstitial; }
}
