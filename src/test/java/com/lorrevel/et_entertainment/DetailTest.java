/*
 * Exercises the ringtone and wallpaper detail screen that opens from the main screen's lists:
 * showing an item, playing it through RingtonePlayer, downloading it into app storage and the
 * downloads database, setting a ringtone or wallpaper, and paying through the operator when the
 * network country is Ethiopia. setUp resets state, grants external storage writes and builds
 * MainActivity. screen and open tap a list row and build RingtoneDetailActivity from the Intent it
 * started. Downloads and replies finish off the main thread, so tests wait with waitFor or advance
 * time with idle. removeDownloads deletes the saved files after each test.
 */
package com.lorrevel.et_entertainment;

import static com.lorrevel.et_entertainment.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.lorrevel.et_entertainment.activities.RingtoneDetailActivity;
import com.lorrevel.et_entertainment.activities.WallpaperSetterActivity;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.fragments.RingtoneFragment;
import com.lorrevel.et_entertainment.fragments.WallpaperFragment;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.PaymentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Rebuilt in setUp; screen taps its list rows.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @After
    public void removeDownloads() {
        // Only the files saved for ringtone and wallpaper rows are deleted here; the rows
        // themselves stay in the database.
        DownloadsDatabase db = new DownloadsDatabase(RuntimeEnvironment.getApplication());
        for (String type : new String[]{ConfigApp.RINGTONE_ID, ConfigApp.WALLPAPER_ID}) {
            for (ProductsObj p : db.getRows(type)) {
                new File(p.getRingtonePath()).delete();
            }
        }
    }

    @Test
    public void ringtoneDetailShowsTheItemAndPlaysItFromTheServer() throws Exception {
        // Row 2 is the paid item, so the price label and the download button both show 2 ETB.
        RingtoneDetailActivity paid = open(RingtoneFragment.class, 2);
        assertEquals("Price 2 ETB", text(root(paid), R.id.textViewRingtonePriceAmount));
        assertEquals("Download (2 ETB)", text(root(paid), R.id.btn_download));

        // MediaInfo sets a duration of 3000 ms and a preparation delay of 200 ms, so the track
        // starts playing 200 ms after play and ends at 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ConfigApp.getServerFileRoot() + "tone.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 200));
        RingtoneDetailActivity detail = open(RingtoneFragment.class, 0);
        View root = root(detail);
        assertEquals("Tizita ትዝታ", text(root, R.id.textViewRingtoneTitle));
        assertEquals("A slow tizita melody on the krar.", text(root, R.id.textViewRingtoneDescription));
        assertEquals("Free", text(root, R.id.textViewRingtonePriceAmount));
        assertEquals("Download (Free)", text(root, R.id.btn_download));
        ImageView icon = detail.findViewById(R.id.imageViewIcon);
        waitFor(() -> icon.getDrawable().getIntrinsicWidth() == 64); // red.png from the server

        // The player panel stays hidden until play is tapped.
        assertFalse(shown(root, R.id.relativeLayoutRingtonePlayer));
        detail.findViewById(R.id.btn_play).performClick();
        assertTrue(shown(root, R.id.relativeLayoutRingtonePlayer));
        ImageView button = detail.findViewById(R.id.imageViewPlayerBtn);
        // idle(300) gets past the 200 ms preparation, so the track plays and the button shows
        // pause.
        idle(300);
        assertEquals(R.drawable.pause_btn, image(button));
        // Each tap on the player button toggles between pause and play and swaps the icon.
        button.performClick();
        assertEquals(R.drawable.player_play_btn, image(button));
        button.performClick();
        assertEquals(R.drawable.pause_btn, image(button));
        // idle(3500) runs past the 3000 ms end of the track, so the icon goes back to play.
        idle(3500);
        assertEquals(R.drawable.player_play_btn, image(button));
    }

    @Test
    public void playerReleasesEachTrackStartsAgainAfterStopAndDestroyAndGivesUpAudioFocus() throws Exception {
        // a call in a state that does not allow it puts the player in the error state, as on a device
        ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ConfigApp.getServerFileRoot() + "tone.wav"),
                new ShadowMediaPlayer.MediaInfo(3000, 200));
        ActivityController<RingtoneDetailActivity> screen = screen(RingtoneFragment.class, 0);
        RingtoneDetailActivity detail = screen.get();
        // The player sits in a private field and is read by reflection; its mediaplayer field is
        // then read directly to follow each MediaPlayer it creates.
        Field field = RingtoneDetailActivity.class.getDeclaredField("ringtonePlayer");
        field.setAccessible(true);
        RingtonePlayer player = (RingtonePlayer) field.get(detail);

        // played again while the first track still prepares: the first player is released and the
        // second starts once it is prepared itself
        detail.findViewById(R.id.btn_play).performClick();
        // The first tap leaves a player still in its 200 ms preparation; the second tap comes
        // before that ends.
        MediaPlayer preparing = player.mediaplayer;
        detail.findViewById(R.id.btn_play).performClick();
        MediaPlayer second = player.mediaplayer;
        // END is the state of a released MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
        idle(300);
        assertTrue(second.isPlaying());

        // stopped while playing, the play button starts it again
        player.stop();
        assertFalse(second.isPlaying());
        detail.findViewById(R.id.imageViewPlayerBtn).performClick();
        assertTrue(second.isPlaying());

        // played again while playing, then destroyed: no seek bar timer is left behind and a later
        // play() plays
        detail.findViewById(R.id.btn_play).performClick();
        MediaPlayer third = player.mediaplayer;
        idle(300);
        assertTrue(third.isPlaying());
        // The player is released here, and idle(1500) gives any seek bar timer left running time
        // to act before play is tried again.
        player.destroyMediaPlayer();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(third).getState());
        idle(1500);
        detail.findViewById(R.id.btn_play).performClick();
        idle(300);
        assertTrue(player.mediaplayer.isPlaying());

        AudioManager audio = detail.getSystemService(AudioManager.class);
        // Keeps the focus listener requested while playing; tearing the screen down must abandon
        // that same listener.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        screen.pause().stop().destroy();
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void freeRingtoneDownloadsIsSavedAndOffersTheSetter() throws Exception {
        RingtoneDetailActivity detail = open(RingtoneFragment.class, 0);
        // The returned dialog is the progress dialog; once the setter dialog appears, it is closed
        // and reads 100%.
        Dialog download = clickDownload(detail);
        waitFor(() -> dialogWith(R.id.btn_ringtone_setter) != null);
        assertFalse(download.isShowing());
        assertEquals("100%", text(download.findViewById(android.R.id.content), R.id.textViewPercentage));

        // Id 101 is the item in row 0.
        ProductsObj saved = new DownloadsDatabase(detail).getRowByID("101").get(0);
        File file = new File(saved.getRingtonePath());
        // The file is saved under the app's downloads/ringtone directory, with the size the server
        // sends.
        assertEquals(new File("/data/data/com.lorrevel.et_entertainment/downloads/ringtone"), file.getParentFile());
        assertEquals(4044, file.length());
        assertEquals(ConfigApp.RINGTONE_ID, saved.getType());
        // The item's image is saved next to the sound.
        assertTrue(new File(saved.getImagePath()).isFile());
    }

    @Test
    public void setterAsksForWriteSettingsThenSetsTheDefaultRingtone() throws Exception {
        RingtoneDetailActivity detail = open(RingtoneFragment.class, 1);
        // MODE_DEFAULT leaves writing settings disallowed, so the setter shows only the permission
        // panel.
        writeSettings(detail, AppOpsManager.MODE_DEFAULT); // as installed: not allowed
        clickDownload(detail);
        waitFor(() -> dialogWith(R.id.btn_ringtone_setter) != null);
        View setter = dialogWith(R.id.btn_ringtone_setter).findViewById(android.R.id.content);
        assertTrue(shown(setter, R.id.linearLayoutPermission));
        assertFalse(shown(setter, R.id.linearLayoutContainer));

        setter.findViewById(R.id.btn_enable_write_setting).performClick();
        // The enable button starts the system settings screen; the mode is switched before the
        // result comes back, so the setter then shows its controls.
        Intent asked = shadowOf(detail).getNextStartedActivity();
        writeSettings(detail, AppOpsManager.MODE_ALLOWED); // the user allows it there
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(shown(setter, R.id.linearLayoutContainer));

        setter.findViewById(R.id.btn_ringtone_setter).performClick();
        // Setting the ringtone copies the file to the root of external storage, adds it to
        // MediaStore and makes that entry the default; reading the entry back yields the same
        // number of bytes.
        File copy = new File(Environment.getExternalStorageDirectory(), "default_ringtone.wav");
        assertEquals(4044, copy.length());
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(detail, RingtoneManager.TYPE_RINGTONE);
        assertTrue(set.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
        try (InputStream in = detail.getContentResolver().openInputStream(set)) {
            assertEquals(4044, in.readAllBytes().length);
        }
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperDownloadsThenSetterSetsIt() throws Exception {
        RingtoneDetailActivity detail = open(WallpaperFragment.class, 0);
        // A wallpaper item has no play button.
        assertFalse(shown(root(detail), R.id.btn_play));
        clickDownload(detail);
        // A wallpaper download opens the setter activity instead of a dialog, so the wait is for a
        // started activity.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        WallpaperSetterActivity setter = Robolectric.buildActivity(WallpaperSetterActivity.class, next).setup().get();
        // The setter shows the 64-pixel image; setting it writes the system wallpaper, shows a
        // toast and finishes the screen.
        assertEquals(64, ((ImageView) setter.findViewById(R.id.imageViewWallpaperViewer)).getDrawable().getIntrinsicWidth());
        setter.findViewById(R.id.imageViewWallpaperSetter).performClick();
        assertEquals("Wallpaper changed", ShadowToast.getTextOfLatestToast());
        ShadowWallpaperManager system = shadowOf(WallpaperManager.getInstance(setter));
        assertEquals(64, system.getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertTrue(setter.isFinishing());

        // Built with no extras, the setter has no image and reports that.
        WallpaperSetterActivity empty = Robolectric.buildActivity(WallpaperSetterActivity.class).setup().get();
        empty.findViewById(R.id.imageViewWallpaperSetter).performClick();
        assertEquals("Wallpaper not found", alert());
    }

    @Test
    public void paidRingtoneInEthiopiaPaysThroughTheOperatorBeforeDownloading() throws Exception {
        RingtoneDetailActivity detail = open(RingtoneFragment.class, 2);
        country(detail, "et");
        try {
            // The operator's user info returns this phone, which is stored Base64 URL_SAFE encoded
            // under KEY_PHONE.
            server().setUserPhone("0911223344");
            detail.findViewById(R.id.btn_download).performClick();
            // The server is not yet paying, so the first attempt ends with this alert, no download
            // dialog and no paid flag.
            waitFor(() -> "Payment not completed".equals(alert()));
            String stored = AppPreference.getStringPreference(detail, AppPreference.KEY_PHONE, null);
            assertEquals("0911223344", new String(Base64.decode(stored, Base64.URL_SAFE)));
            assertNull(dialogWith(R.id.dialog_btn_cancel));
            assertFalse(PaymentUtil.isPaid(detail, "103"));

            // With paying on, the second tap completes the payment and the download, which adds
            // row 103.
            server().setPaying(true);
            detail.findViewById(R.id.btn_download).performClick();
            waitFor(() -> new DownloadsDatabase(detail).getRowByID("103").size() == 1);
            assertTrue(PaymentUtil.isPaid(detail, "103"));
        } finally {
            // The server flags are reset in finally, so later tests get the defaults even after a
            // failed assertion.
            server().setPaying(false);
            server().setUserPhone(null);
        }
    }

    @Test
    public void paymentInEthiopiaNeedsMobileDataAndTheOperatorsUserInfo() throws Exception {
        RingtoneDetailActivity detail = open(RingtoneFragment.class, 2);
        country(detail, "et");
        // A connected Wi-Fi network stops the payment at once with the dont_use_wifi alert.
        wifi(detail, NetworkInfo.DetailedState.CONNECTED);
        detail.findViewById(R.id.btn_download).performClick();
        assertEquals(detail.getString(R.string.dont_use_wifi), alert());

        // With Wi-Fi off and no phone set on the server, the user info lookup fails: nothing is
        // stored and no download starts.
        wifi(detail, NetworkInfo.DetailedState.DISCONNECTED);
        detail.findViewById(R.id.btn_download).performClick();
        waitFor(() -> detail.getString(R.string.getting_user_info_failed_message).equals(alert()));
        assertNull(AppPreference.getStringPreference(detail, AppPreference.KEY_PHONE, null));
        assertNull(dialogWith(R.id.dialog_btn_cancel));
    }

    @Test
    public void paidRingtoneOutsideEthiopiaDownloadsAtOnce() throws Exception {
        RingtoneDetailActivity detail = open(RingtoneFragment.class, 2);
        // Outside Ethiopia the paid item downloads without the operator and is marked paid.
        country(detail, "us");
        clickDownload(detail);
        waitFor(() -> new DownloadsDatabase(detail).getRowByID("103").size() == 1);
        assertTrue(PaymentUtil.isPaid(detail, "103"));
    }

    @Test
    public void failedDownloadSaysSoAndCancelStopsOneQuietly() throws Exception {
        RingtoneDetailActivity detail = open(RingtoneFragment.class, 0);
        // Same item as row 0, but pointing at a file the server does not have.
        Intent missing = new Intent(detail.getIntent()).putExtra("ringtone_path", "missing.wav");
        // While the main queue is held the download thread cannot report, so Cancel comes first.
        Dialog download;
        synchronized (Looper.getMainLooper().getQueue()) {
            download = clickDownload(detail);
            download.findViewById(R.id.dialog_btn_cancel).performClick();
        }
        // Once cancelled, the download reports nothing: even after 1000 ms there is no alert, no
        // setter dialog and no database row.
        assertFalse(download.isShowing());
        idle(1000);
        assertNull(alert());
        assertNull(dialogWith(R.id.btn_ringtone_setter));
        assertEquals(0, new DownloadsDatabase(detail).numberOfRows());

        // The missing file makes this download fail, which shows the alert and closes the progress
        // dialog.
        RingtoneDetailActivity broken = Robolectric.buildActivity(RingtoneDetailActivity.class, missing).setup().get();
        Dialog failing = clickDownload(broken);
        waitFor(() -> "Download failed".equals(alert()));
        assertFalse(failing.isShowing());
    }

    /** Taps the row at position and opens the detail screen the tap asks for. */
    private RingtoneDetailActivity open(Class<? extends Fragment> pageType, int position) throws Exception {
        return screen(pageType, position).get();
    }

    private ActivityController<RingtoneDetailActivity> screen(Class<? extends Fragment> pageType, int position) throws Exception {
        View page = pageOf(main, pageType);
        // Waits for the full first page of ten rows before tapping, then builds the started
        // activity with setup but not visible.
        waitFor(() -> count(page, R.id.recycleView) == 10);
        row(page, R.id.recycleView, position).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RingtoneDetailActivity.class, intent).setup();
    }

    private static Dialog clickDownload(Activity detail) {
        // Returns the showing dialog that holds the cancel button, which is the download progress
        // dialog, or null if none opened.
        detail.findViewById(R.id.btn_download).performClick();
        return dialogWith(R.id.dialog_btn_cancel);
    }

    private static View root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static Dialog dialogWith(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dialogs already dismissed, so a later dialog wins over
        // an older one with the same view.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) return dialogs.get(i);
        }
        return null;
    }

    private static String alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the message of the latest alert, or null if none was shown.
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    private static int image(ImageView view) {
        // The id of the drawable resource, used to tell the play icon from the pause icon.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void country(Activity activity, String iso) {
        // Sets the country the app reads from the telephony service, which picks the payment path.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso(iso);
    }

    private static void wifi(Activity activity, NetworkInfo.DetailedState state) {
        // The last argument marks the network connected only for CONNECTED.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
    }

    private static void writeSettings(Activity activity, int mode) {
        // Sets the app-op for writing system settings for this app's uid and package.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    private static void idle(long ms) throws InterruptedException {
        // Each step sleeps 10 real ms so other threads can run, then moves the main looper 100 ms
        // ahead; idle(300) makes three steps, 300 ms of looper time and about 30 ms of real time.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
