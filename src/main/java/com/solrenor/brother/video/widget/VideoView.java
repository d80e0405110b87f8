package com.solrenor.brother.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * VideoView that can keep playback inside a range (for trimming previews), and exposes the
 * player's volume and looping once the video is prepared.
 */
public class VideoView extends android.widget.VideoView {

    private MediaPlayer player;
    private int rangeStart = -1;
    private int rangeEnd = -1;

    /**
     * While a range is set, playback that reaches its end jumps back to its start.
     */
    private final Runnable rangeCheck = new Runnable() {
        @Override
        public void run() {
            if (rangeEnd > 0 && isPlaying() && getCurrentPosition() >= rangeEnd) {
                seekTo(rangeStart);
            }
            if (rangeEnd > 0) {
                postDelayed(this, 100);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }

    /**
     * Plays only between startMs and endMs, starting again at startMs.
     */
    public void setPlayRange(int startMs, int endMs) {
        rangeStart = Math.max(0, startMs);
        rangeEnd = endMs;
        removeCallbacks(rangeCheck);
        seekTo(rangeStart);
        start();
    }

    @Override
    public void start() {
        if (rangeEnd > 0) {
            int pos = getCurrentPosition();
            if (pos < rangeStart || pos >= rangeEnd) {
                seekTo(rangeStart);
            }
            removeCallbacks(rangeCheck);
            post(rangeCheck);
        }
        super.start();
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void release() {
        removeCallbacks(rangeCheck);
        player = null;
        stopPlayback();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(rangeCheck);
        super.onDetachedFromWindow();
    }
}
