package com.ixbetix.vr.unity.models3d;

/**
 * The state of the screen that the renderer draws the video on: its size, and whether the video
 * is ready and playing.
 */
public class ExoScreen {

    private int width;
    private int height;
    private boolean playing;
    private boolean ready;

    public void prepare(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setIsPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
