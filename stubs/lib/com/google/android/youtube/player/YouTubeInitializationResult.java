// Stand-in for the YouTube Android Player API, a renderer not rebuilt here: why a player failed to start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR
}
