// Stand-in for the Mobvista SDK's video player view (the SDK is not served): plays a URL with
// android.media.MediaPlayer on a SurfaceView and reports to a VideoPlayerListener.
package com.mobvista.msdk.playercommon;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private VideoPlayerListener listener;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean paused;
    private boolean soundOn = true;
    private int startPosition;
    private int bufferTimeOutSeconds;

    // Progress in whole seconds, once a second while playing
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                listener.onPlayProgress(Math.round(mediaPlayer.getCurrentPosition() / 1000f), Math.round(mediaPlayer.getDuration() / 1000f));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable bufferTimeOut = new Runnable() {
        @Override
        public void run() {
            listener.onBufferTimeOut("buffering longer than " + bufferTimeOutSeconds + " s");
        }
    };

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the video to play. False, after onPlaySetDataSourceError, when the player can't take
     * the URL.
     */
    public boolean initVFPData(String playUrl, String videoUrl, VideoPlayerListener videoListener) {
        release();
        listener = videoListener;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(playUrl);
        } catch (Exception e) {
            release();
            listener.onPlaySetDataSourceError(String.valueOf(e));
            return false;
        }
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startPosition > 0) {
                    mp.seekTo(startPosition);
                }
                setVolume();
                listener.onPlayStarted(Math.round(mp.getDuration() / 1000f));
                if (!paused) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTick);
                listener.onPlayCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTick);
                listener.onPlayError("media error " + what + ", " + extra);
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    handler.postDelayed(bufferTimeOut, bufferTimeOutSeconds * 1000L);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    handler.removeCallbacks(bufferTimeOut);
                }
                return false;
            }
        });
        return true;
    }

    /** Seconds that playback may stall before onBufferTimeOut. */
    public void initBufferIngParam(int seconds) {
        bufferTimeOutSeconds = seconds;
    }

    /** Prepares the video and plays it from the position, in milliseconds. */
    public void playVideo(int position) {
        startPosition = position;
        mediaPlayer.prepareAsync();
    }

    private void start() {
        mediaPlayer.start();
        handler.removeCallbacks(progressTick);
        progressTick.run();
    }

    public void onPause() {
        paused = true;
        handler.removeCallbacks(progressTick);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void onResume() {
        paused = false;
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            start();
        }
    }

    public void openSound() {
        soundOn = true;
        setVolume();
    }

    public void closeSound() {
        soundOn = false;
        setVolume();
    }

    private void setVolume() {
        if (mediaPlayer != null) {
            float volume = soundOn ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** The position, in milliseconds. */
    public int getCurPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        handler.removeCallbacks(progressTick);
        handler.removeCallbacks(bufferTimeOut);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
