/*
 * Plays one YouTube video, taken from the video_id extra, in a YouTubePlayerView, with its title,
 * description and comments. The player arrives asynchronously in onInitializationSuccess, which
 * loads the video, keeps the player and tracks its fullscreen state. Back first leaves fullscreen,
 * and only finishes the activity when the player is not fullscreen.
 */
package com.lorrevel.et_entertainment.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lorrevel.et_entertainment.CommentLoader;
import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.util.ConfigApp;

public class YoututbeVideoPlayerActivity extends YouTubeBaseActivity {

    private TextView textViewTitle,textViewDescription;
    private YouTubePlayerView youTubePlayerView;
    private YouTubePlayer youtubePlayer;
    private String videoID = "";
    private YouTubePlayer.OnInitializedListener onInitializedListener;
    /**
     * Stays "0" when no id extra is given; it is passed to CommentLoader together with the
     * container layout.
     */
    private String id = "0";
    /**
     * Set by the fullscreen listener and read by onBackPressed to decide whether back leaves
     * fullscreen or closes the screen.
     */
    private boolean isFullScreen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yoututbe_video_player);

        if (getIntent().getStringExtra("video_id")!=null){
            videoID = getIntent().getStringExtra("video_id");
        }
        if (getIntent().getStringExtra("id")!=null){
            id = getIntent().getStringExtra("id");
        }
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewDescription = findViewById(R.id.textViewBody);
        String title = getIntent().getStringExtra("title");
        String description = getIntent().getStringExtra("description");
        // An empty title or description hides its text view.
        if (title.length()>=1){
            textViewTitle.setText(title);
        }else {
            textViewTitle.setVisibility(View.GONE);
        }
        if (description.length()>=1){
            textViewDescription.setText(description);
        }else {
            textViewDescription.setVisibility(View.GONE);
        }

        try {
            youTubePlayerView = findViewById(R.id.youtube_payer_view);
            onInitializedListener = new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    player.loadVideo(videoID);
                    youtubePlayer = player;
                    youtubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean isFullscreen) {
                            isFullScreen = isFullscreen;
                        }
                    });
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {

                }
            };

            // Initialization needs the API key and reports back through the listener. On failure
            // the handler does nothing, so youtubePlayer stays null.
            youTubePlayerView.initialize(ConfigApp.YOUTUBE_API_KEY, onInitializedListener);
            new CommentLoader(this,findViewById(R.id.relativeLayoutYoutubeContainer),id);
        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        // isFullScreen can only become true after youtubePlayer has been assigned, so the player
        // exists here. A first back leaves fullscreen and a second one closes the screen.
        if (isFullScreen){
            youtubePlayer.setFullscreen(false);
        }else {
            finish();
        }
    }
}
