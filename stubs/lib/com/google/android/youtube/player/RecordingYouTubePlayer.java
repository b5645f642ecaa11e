// Stand-in for the YouTube Android Player API, a renderer not rebuilt here: a player that plays nothing
// but records the video asked for and the full-screen state, telling the full-screen listener of changes.
package com.google.android.youtube.player;

public class RecordingYouTubePlayer implements YouTubePlayer {
    private String videoId;
    private boolean fullscreen;
    private OnFullscreenListener fullscreenListener;

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
