// Stand-in for the Mobvista SDK's player listener (the SDK is not served). Times are in seconds.
package com.mobvista.msdk.playercommon;

public interface VideoPlayerListener {

    void onPlayStarted(int allDuration);

    void onPlayProgress(int curPos, int allDuration);

    void onPlayCompleted();

    void onPlayError(String errorStr);

    void onPlaySetDataSourceError(String message);

    void onBufferTimeOut(String errorStr);
}
