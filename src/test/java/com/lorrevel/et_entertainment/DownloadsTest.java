/*
 * Robolectric tests of saving news items and of the downloads screen: listing each type newest
 * first, opening saved items with no network, and deleting after a confirmation. Each test first
 * calls TestSupport.fresh(), then reads and writes the same database the app uses through its own
 * DownloadsDatabase. Rows are seeded directly with store(), and their files are copied into the
 * app's files directory with copy(). Screens are reached by following the Intent the previous
 * activity started (open) or by finding a downloads fragment by its "type" argument (tab). waitFor
 * drives the main looper until asynchronous answers arrive.
 */
package com.lorrevel.et_entertainment;

import static com.lorrevel.et_entertainment.TestSupport.count;
import static com.lorrevel.et_entertainment.TestSupport.pageOf;
import static com.lorrevel.et_entertainment.TestSupport.row;
import static com.lorrevel.et_entertainment.TestSupport.server;
import static com.lorrevel.et_entertainment.TestSupport.shown;
import static com.lorrevel.et_entertainment.TestSupport.text;
import static com.lorrevel.et_entertainment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.lorrevel.et_entertainment.activities.DownloadsActivity;
import com.lorrevel.et_entertainment.activities.NewsDetailActivity;
import com.lorrevel.et_entertainment.activities.RingtoneDetailActivity;
import com.lorrevel.et_entertainment.activities.WallpaperSetterActivity;
import com.lorrevel.et_entertainment.activities.YoututbeVideoPlayerActivity;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.fragments.NewsFragment;
import com.lorrevel.et_entertainment.util.ConfigApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private Context app;
    /**
     * A second helper over the application context; the assertions rely on it seeing the rows the
     * app itself writes and deletes.
     */
    private DownloadsDatabase db;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, so the server root property is set and the app
        // gets a new request queue instead of one left over from an earlier test.
        TestSupport.fresh();
        app = RuntimeEnvironment.getApplication();
        db = new DownloadsDatabase(app);
    }

    @Test
    public void newsIsSavedFromRowAndDetailAndAPaidOnePaysFirst() throws Exception {
        // visible() lets the lists lay out, so row() can find a view holder for a position;
        // without layout findViewHolderForAdapterPosition has nothing to return.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Page 2 is the NewsFragment, following the adapter order checked in MainActivityTest.
        main.setViewPagerPosition(2);
        View page = pageOf(main, NewsFragment.class);
        // waitFor checks up to 250 times, sleeping 20 ms and idling the looper 100 ms each round,
        // so about 5 s of real time before it fails.
        waitFor(() -> count(page, R.id.recycleView) == 10);
        View first = row(page, R.id.recycleView, 0);
        // The save is tapped only after the row's image has become a bitmap, because the check
        // below expects a non-empty image file on disk.
        waitFor(() -> loaded(first));
        first.findViewById(R.id.imageViewSaveButton).performClick();
        assertEquals("News saved", ShadowToast.getTextOfLatestToast());
        // get(0) throws if no row was stored, so this line also checks that exactly the tapped
        // item was saved before it reads its file.
        assertTrue(new File(db.getRowByID("301").get(0).getImagePath()).length() > 0);

        // paid 305: outside Ethiopia the payment completes at once
        row(page, R.id.recycleView, 4).findViewById(R.id.imageViewSaveButton).performClick();
        // Asserted straight after the click with no waitFor, so this path must store the row
        // synchronously.
        assertEquals(1, db.getRowByID("305").size());

        // paid 304 in Ethiopia on mobile data: user info, then the billing answer decides
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("et");
        server().setUserPhone("0911223344");
        // The server object lives for the whole run, so its paying flag and phone are reset in
        // finally to keep them out of later tests.
        try {
            View paid = row(page, R.id.recycleView, 3);
            paid.findViewById(R.id.imageViewSaveButton).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // With paying still false, the first attempt ends in this dialog and must leave no row
            // for 304.
            assertEquals("Payment not completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertTrue(db.getRowByID("304").isEmpty());
            server().setPaying(true);
            // The same row view is tapped again after the server is told to accept payment;
            // waitFor is needed because the stored row appears only after the billing answer.
            paid.findViewById(R.id.imageViewSaveButton).performClick();
            waitFor(() -> db.getRowByID("304").size() == 1);
        } finally {
            server().setPaying(false);
            server().setUserPhone(null);
        }

        // the detail screen of 303 saves it too
        row(page, R.id.recycleView, 2).performClick();
        // The activity is built from the Intent the row click started, so it receives the same
        // extras the real launch would.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> loaded(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.imageViewSaveButton).performClick();
        assertEquals("News saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(db.getRowByID("303").get(0).getImagePath()).length() > 0);
    }

    @Test
    public void drawerOpensDownloadsTabsListingEachTypeNewestFirst() throws Exception {
        // The dates make the order known: 102 is the later one and must be listed first.
        store("101", "Older tone", "", "", ConfigApp.RINGTONE_ID, "", "2024-01-01 10:00:00");
        store("102", "Newer tone", "", "", ConfigApp.RINGTONE_ID, "", "2024-01-02 10:00:00");
        store("301", "Saved news", "", "", ConfigApp.NEWS_ID, "", "2024-01-01 10:00:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linearLayoutDownloads).performClick();
        // open() checks that the drawer entry started DownloadsActivity before building it.
        DownloadsActivity downloads = open(main, DownloadsActivity.class);

        TabLayout tabs = downloads.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Ringtones", tabs.getTabAt(0).getText());
        assertEquals("Wallpapers", tabs.getTabAt(1).getText());
        assertEquals("News", tabs.getTabAt(2).getText());
        View ringtones = tab(downloads, ConfigApp.RINGTONE_ID);
        // Only the two ringtone rows reach this tab; the news row belongs to another type.
        assertEquals(2, count(ringtones, R.id.recycleView));
        assertEquals("Newer tone", text(row(ringtones, R.id.recycleView, 0), R.id.textViewRingtoneTitle));
        assertEquals("Older tone", text(row(ringtones, R.id.recycleView, 1), R.id.textViewRingtoneTitle));
        assertFalse(shown(ringtones, R.id.linearLayoutNoDownloads));
        // No wallpaper was stored, so that tab shows its empty view.
        assertTrue(shown(tab(downloads, ConfigApp.WALLPAPER_ID), R.id.linearLayoutNoDownloads));
        // tab() looks only at fragments the manager already holds, and the News page is looked up
        // only after its tab is selected.
        tabs.getTabAt(2).select();
        View news = tab(downloads, ConfigApp.NEWS_ID);
        assertEquals("Saved news", text(row(news, R.id.recycleView, 0), R.id.textViewTitle));
    }

    @Test
    public void savedItemsOpenOffline() throws Exception {
        // The files come from the server's file directory but live in the app's files directory,
        // so every item below opens from local paths with no request.
        String icon = copy("red.png", "icon.png"), tone = copy("tone.wav", "tone.wav");
        store("101", "Tizita", icon, tone, ConfigApp.RINGTONE_ID, "", "2024-01-01 10:00:00");
        String wallpaper = copy("green.png", "wallpaper.png");
        store("201", "Simien Red", icon, wallpaper, ConfigApp.WALLPAPER_ID, "", "2024-01-01 10:00:00");
        store("301", "Saved news", copy("blue.png", "news.png"), "", ConfigApp.NEWS_ID, "", "2024-01-02 10:00:00");
        // This news row has no image but a video id, so tapping it opens the video player rather
        // than the news detail.
        store("302", "Live concert video", "", "", ConfigApp.NEWS_ID, "Qx7bN2kLp0A", "2024-01-01 10:00:00");
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().visible().get();

        row(tab(downloads, ConfigApp.RINGTONE_ID), R.id.recycleView, 0).performClick();
        RingtoneDetailActivity ringtone = open(downloads, RingtoneDetailActivity.class);
        TextView set = ringtone.findViewById(R.id.btn_download);
        assertEquals("Set as default ringtone", set.getText().toString());
        // The storage permission is granted before the tap that sets the ringtone.
        shadowOf(ringtone.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        set.performClick();
        assertEquals("Tizita", text(ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutContainer), R.id.textViewRingtoneTitle));
        // Registers the tone with a 4321 ms duration and no preparation delay; playing it must set
        // the seek bar maximum to that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone), new ShadowMediaPlayer.MediaInfo(4321, 0));
        ringtone.findViewById(R.id.btn_play).performClick();
        waitFor(() -> ((SeekBar) ringtone.findViewById(R.id.seekBar2)).getMax() == 4321);
        assertTrue(shown(ringtone.getWindow().getDecorView(), R.id.relativeLayoutRingtonePlayer));

        row(tab(downloads, ConfigApp.WALLPAPER_ID), R.id.recycleView, 0).performClick();
        // peek leaves the Intent on the stack so that open() can still take it on the next line.
        Intent toSetter = shadowOf(downloads).peekNextStartedActivity();
        assertEquals(wallpaper, toSetter.getStringExtra("image_path"));
        WallpaperSetterActivity setter = open(downloads, WallpaperSetterActivity.class);
        assertNotNull(((ImageView) setter.findViewById(R.id.imageViewWallpaperViewer)).getDrawable());

        ((TabLayout) downloads.findViewById(R.id.tabLayout)).getTabAt(2).select();
        View news = tab(downloads, ConfigApp.NEWS_ID);
        // The video row (position 1) must be as wide as the list itself.
        assertEquals(news.findViewById(R.id.recycleView).getWidth(), row(news, R.id.recycleView, 1).getWidth());
        // Position 0 is 301 because its date is the later of the two news rows.
        row(news, R.id.recycleView, 0).performClick();
        NewsDetailActivity detail = open(downloads, NewsDetailActivity.class);
        assertEquals("Saved news", text(detail.getWindow().getDecorView(), R.id.textViewTitle));
        waitFor(() -> loaded(detail.getWindow().getDecorView()));

        row(news, R.id.recycleView, 1).performClick();
        YoututbeVideoPlayerActivity video = open(downloads, YoututbeVideoPlayerActivity.class);
        assertEquals("Live concert video", text(video.getWindow().getDecorView(), R.id.textViewTitle));
        // The player must receive exactly the video id stored with row 302.
        assertEquals("Qx7bN2kLp0A", ((YouTubePlayerView) video.findViewById(R.id.youtube_payer_view)).getPlayer().getVideoId());
    }

    @Test
    public void deleteAsksFirstAndTheLastOneGoneShowsNoDownloads() throws Exception {
        String icon = copy("red.png", "icon.png"), tone = copy("tone.wav", "tone.wav");
        // 101 carries the later date, so it is row 0 and is the first item that delete() taps.
        store("101", "Tizita", icon, tone, ConfigApp.RINGTONE_ID, "", "2024-01-02 10:00:00");
        store("102", "Bati", "", "", ConfigApp.RINGTONE_ID, "", "2024-01-01 10:00:00");
        store("301", "Saved news", copy("blue.png", "news.png"), "", ConfigApp.NEWS_ID, "", "2024-01-01 10:00:00");
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().visible().get();
        View page = tab(downloads, ConfigApp.RINGTONE_ID);

        // Declining the dialog must leave the list, the tone file and the database row untouched.
        delete(page, R.id.imageViewDeleteProduct, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, count(page, R.id.recycleView));
        assertTrue(new File(tone).exists());
        assertEquals(1, db.getRowByID("101").size());

        // Confirming removes the database row and both files the row points to, the tone and the
        // icon.
        delete(page, R.id.imageViewDeleteProduct, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(tone).exists());
        assertFalse(new File(icon).exists());
        assertTrue(db.getRowByID("101").isEmpty());
        assertEquals("Bati", text(row(page, R.id.recycleView, 0), R.id.textViewRingtoneTitle));
        assertFalse(shown(page, R.id.linearLayoutNoDownloads));
        // Deleting the last ringtone, which has empty paths, empties the list and brings back the
        // empty view.
        delete(page, R.id.imageViewDeleteProduct, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(page, R.id.recycleView));
        assertTrue(shown(page, R.id.linearLayoutNoDownloads));

        ((TabLayout) downloads.findViewById(R.id.tabLayout)).getTabAt(2).select();
        View news = tab(downloads, ConfigApp.NEWS_ID);
        // News rows use a different delete button id from ringtone rows.
        delete(news, R.id.imageViewDeleteButton, DialogInterface.BUTTON_POSITIVE);
        // Zero rows in all proves that every item was removed, across both types.
        assertEquals(0, db.numberOfRows());
        assertTrue(shown(news, R.id.linearLayoutNoDownloads));
    }

    /** Taps the first row's delete button and answers the confirmation with button. */
    private static void delete(View page, int deleteId, int button) {
        // Always taps row 0, so repeated calls work down the list from the top.
        row(page, R.id.recycleView, 0).findViewById(deleteId).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this item?", shadowOf(ask).getMessage());
        ask.getButton(button).performClick();
        // Idling the main looper lets the list and the empty view update before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row as the app stores it, with its date_created set so the order is known. */
    private void store(String id, String title, String image, String file, String type, String video, String date) {
        // The third argument is built from the title, so every seeded row has non-empty text.
        db.insert(new ProductsObj(id, title, title + " text", image, file, type, video));
        // date_created is written after the insert, so the newest-first order the tests check
        // depends only on the dates passed in.
        db.getWritableDatabase().execSQL("update product set date_created = ? where id = ?", new Object[]{date, id});
    }

    private String copy(String served, String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // The source path is relative to the working directory, and Files.copy fails if the target
        // file already exists.
        Files.copy(Paths.get("stubs/server/files", served), file.toPath());
        return file.getAbsolutePath();
    }

    private static boolean loaded(View root) {
        // Only a BitmapDrawable counts as loaded; a null or any other drawable type means the
        // image is not there yet.
        return ((ImageView) root.findViewById(R.id.imageViewNews)).getDrawable() instanceof BitmapDrawable;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent, so the order of calls to open() must follow
        // the order in which activities were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of the downloads tab showing type. */
    private static View tab(FragmentActivity activity, String type) {
        // Pending fragment work runs first, so newly selected tabs are attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Tabs are matched by their "type" argument, the same ConfigApp id that the rows were
            // stored with.
            if (fragment != null && type.equals(fragment.getArguments().getString("type"))) {
                return fragment.getView();
            }
        }
        // Fails the test when no attached fragment shows that type.
        throw new AssertionError("no tab " + type);
    }
}
