// Stand-in for the YouTube Android Player API, a renderer not rebuilt here: a blank view whose
// initialize() reports success at once with a RecordingYouTubePlayer; it keeps the developer key.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    private String developerKey;
    private RecordingYouTubePlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        this.player = new RecordingYouTubePlayer();
        listener.onInitializationSuccess(this, player, false);
    }

    public RecordingYouTubePlayer getPlayer() {
        return player;
    }

    public String getDeveloperKey() {
        return developerKey;
    }
}
