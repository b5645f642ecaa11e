// Stand-in for the YouTube Android Player API, a renderer not rebuilt here: the activity a player view
// lives in, here a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
