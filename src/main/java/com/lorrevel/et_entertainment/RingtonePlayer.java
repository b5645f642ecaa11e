/*
 * Plays one audio track at a time inside a player view made of a play/pause button, a seek bar, a
 * title, artwork and a loading spinner. The constructor binds the views, and every other method
 * relies on them. play() releases any earlier player, shows the title and image, and prepares the
 * new source asynchronously. When preparation finishes, the controls are enabled, playback starts
 * and loadTimer() moves the seek bar about once a second. The shared state in mediaplayer,
 * countDownTimer, isCompleted and isMediaPlayerDestroyed ties the button, the seek bar and the
 * public stop(), pause() and destroyMediaPlayer() calls together.
 */
package com.lorrevel.et_entertainment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;

public class RingtonePlayer {

    private ImageView imageViewPlayerButton, imageViewProfileImg;
    private SeekBar seekBar;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private TextView textViewPlayerTitle;
    private Context context;
    private View view;
    /**
     * Set by the completion listener and cleared by play() and startPlaying(). The button reads it
     * to decide whether a press replays a finished track and needs a fresh seek bar timer.
     */
    private boolean isCompleted = false;
    Toast toast;
    MediaPlayer mediaplayer;
    CountDownTimer countDownTimer;
    /**
     * Set by destroyMediaPlayer() and cleared by play(). onPrepared skips mp.start() while it is
     * true.
     */
    boolean isMediaPlayerDestroyed = false;

    /**
     * The views are looked up at once, so view must already hold the player layout with the ids
     * loadView() reads.
     */
    public RingtonePlayer(Context context, View view) {
        this.context = context;
        this.view = view;

        loadView();
    }

    private void loadView() {
        seekBar = view.findViewById(R.id.seekBar2);
        textViewPlayerTitle = view.findViewById(R.id.textViewPlayerTitle);
        // Selecting the title lets it scroll as a marquee when its layout uses that ellipsize
        // mode.
        textViewPlayerTitle.setSelected(true);

        imageViewPlayerButton = view.findViewById(R.id.imageViewPlayerBtn);
        imageViewProfileImg = view.findViewById(R.id.imageViewProfileImg);
        avLoadingIndicatorView = view.findViewById(R.id.playerAvLoadingIndicator);

        // The controls start disabled because mediaplayer stays null until play() creates one.
        disableViews();

        imageViewPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A finished player accepts start() again and replays from the beginning.
                // loadTimer() is needed because the completion listener cancelled the old timer.
                if (isCompleted) {

                    if (mediaplayer != null) {
                        startPlaying();
                        loadTimer();
                    }
                } else {

                    // Mid-track, the button toggles between pause and resume on the current
                    // player.
                    if (mediaplayer.isPlaying()) {
                        pause();
                    } else {
                        startPlaying();
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (mediaplayer.isPlaying()) {
                    // Only user drags (fromUser true) seek. The timer's own setProgress calls also
                    // land here with fromUser false, and seeking on them would feed back into
                    // playback.
                    if (fromUser) {
                        mediaplayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Treats imagePath as a URL for Picasso. A null or empty path leaves the current image
     * unchanged.
     */
    private void setProfileImage(String imagePath) {

        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context)
                    .load(imagePath)
                    .error(R.drawable.default_ringtone)
                    .placeholder(R.drawable.default_ringtone)
                    .into(imageViewProfileImg);
        }
    }

    /**
     * Treats the string as a file path on the device. A null or empty value skips the load.
     */
    private void setLocalIcon(String songName) {
        if (!TextUtils.isEmpty(songName)) {

            Picasso.with(context)
                    .load(new File(songName))
                    .error(R.drawable.default_ringtone)
                    .placeholder(R.drawable.default_ringtone)
                    .into(imageViewProfileImg);
        }
    }

    private void showLoading(boolean state) {
        if (state) {
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
        } else {
            avLoadingIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Every call starts from a clean state: flags reset, the button shows play, and the spinner
     * stays up until preparation ends or fails.
     */
    public void play(String url, String songName, String imagepath) {

        isCompleted = false;
        isMediaPlayerDestroyed = false;
        imageViewPlayerButton.setImageResource(R.drawable.player_play_btn);
        textViewPlayerTitle.setText(songName);

        // Anything URLUtil does not accept as a URL is loaded as a local file, and a valid URL
        // goes to Picasso as it is.
        if (!URLUtil.isValidUrl(imagepath)) {
            setLocalIcon(imagepath);
        } else {
            setProfileImage(imagepath);
        }

        showLoading(true);

        // The previous player is released whatever its state: playing, paused, finished or still
        // preparing. Its seek bar timer stops with it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.stop();
            }
            mediaplayer.release();
        }

        // The controls stay disabled until onPrepared, since start() or pause() on an unprepared
        // MediaPlayer raises IllegalStateException.
        disableViews();

        mediaplayer = new MediaPlayer();
        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A failure in setDataSource or prepareAsync hides the spinner and shows the message in a
        // toast. The listeners below are still attached.
        try {

            mediaplayer.setDataSource(url);
            mediaplayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            errorDetect(e.getMessage());
        } catch (SecurityException e) {
            errorDetect(e.getMessage());
        } catch (IllegalStateException e) {
            errorDetect(e.getMessage());
        } catch (IOException e) {
            errorDetect(e.getMessage());
        } catch (Exception e) {
            errorDetect(e.getMessage());
        }

        mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                enableViews();

                if (!isMediaPlayerDestroyed)
                    mp.start();

                imageViewPlayerButton.setImageResource(R.drawable.pause_btn);
                // The seek bar's maximum is the duration in milliseconds, so progress values and
                // seekTo() use the same unit.
                seekBar.setMax(mp.getDuration());

                loadTimer();

                showLoading(false);
            }
        });

        mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showLoading(false);
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the completion listener if loadTimer() has set one.
                return false;
            }
        });
    }

    private void errorDetect(String message) {
        showLoading(false);
        showToastMessage(message);
    }

    private void loadTimer() {

        // The timer runs for the track's duration and ticks every 1000 ms. A 30000 ms track gets
        // about 30 ticks, and each tick copies the current position into the seek bar.
        countDownTimer = new CountDownTimer(mediaplayer.getDuration(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                seekBar.setProgress(mediaplayer.getCurrentPosition());
            }

            @Override
            public void onFinish() {

                // keep the seek bar timer alive while paused mid-track
                boolean isPausedMidTrack = !mediaplayer.isPlaying() && mediaplayer.getCurrentPosition() > 1;
                // A pause stretches the track past the timer's length, so the timer is restarted
                // while playing or paused. Paused at 12000 ms, it restarts. Idle at position 0, it
                // ends.
                if (mediaplayer.isPlaying() || isPausedMidTrack) {
                    countDownTimer.start();
                }
            }
        };

        countDownTimer.start();

        // On completion, the seek bar goes back to 0 and isCompleted sends the next button press
        // down the replay branch.
        mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                seekBar.setProgress(0);
                isCompleted = true;
                imageViewPlayerButton.setImageResource(R.drawable.player_play_btn);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

            }
        });
    }

    /**
     * A playing player is paused and rewound, so the play button can start it again without
     * preparing it anew. An idle one goes to destroyMediaPlayer. Exceptions are swallowed.
     */
    public void stop() {
        try {
            if (mediaplayer != null) {
                if (mediaplayer.isPlaying()) {
                    pause();
                    // Rewinding after the pause makes the next start() begin at the start of the
                    // track.
                    mediaplayer.seekTo(0);
                } else {
                    destroyMediaPlayer();
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Acts only on a playing player and swaps the icon back to play. Exceptions are ignored.
     */
    public void pause() {
        try {
            if (mediaplayer != null) {
                if (mediaplayer.isPlaying()) {
                    mediaplayer.pause();
                    imageViewPlayerButton.setImageResource(R.drawable.player_play_btn);
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Assumes mediaplayer is prepared. Callers reach it only after onPrepared has enabled the
     * button.
     */
    private void startPlaying() {
        enableViews();
        mediaplayer.start();
        imageViewPlayerButton.setImageResource(R.drawable.pause_btn);
        isCompleted = false;
    }

    private void disableViews() {
        seekBar.setEnabled(false);
        imageViewPlayerButton.setEnabled(false);
    }

    private void enableViews() {
        seekBar.setEnabled(true);
        imageViewPlayerButton.setEnabled(true);
    }

    /**
     * Cancelling the earlier toast keeps messages from queueing up behind each other.
     */
    private void showToastMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Stops the seek bar timer and releases the player in any state. The controls stay disabled
     * until play() prepares a new one.
     */
    public void destroyMediaPlayer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.stop();
            }
            mediaplayer.release();
            // Clearing the reference keeps play() and stop() from touching the released player.
            mediaplayer = null;
            disableViews();
        }
        isMediaPlayerDestroyed = true;
    }
}
