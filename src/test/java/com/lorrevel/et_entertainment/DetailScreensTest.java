/*
 * Checks the app's detail screens and drawer entries as they are reached from the main screen: the
 * news detail with its price and payment, the photo viewer online and from downloads, the video
 * player, interstitial ad pacing across detail screens, and the links in the drawer. setUp resets
 * state and builds MainActivity before each test. tapNews and tap act as a user does and return
 * the Intent the tap started; the tests then build the next activity from that Intent with
 * Robolectric. Shadows set the phone's network country, its installed packages and whether
 * activities resolve.
 */
package com.lorrevel.et_entertainment;

import static com.lorrevel.et_entertainment.TestSupport.count;
import static com.lorrevel.et_entertainment.TestSupport.pageOf;
import static com.lorrevel.et_entertainment.TestSupport.row;
import static com.lorrevel.et_entertainment.TestSupport.shown;
import static com.lorrevel.et_entertainment.TestSupport.text;
import static com.lorrevel.et_entertainment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.youtube.player.RecordingYouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lorrevel.et_entertainment.activities.AboutActivity;
import com.lorrevel.et_entertainment.activities.DownloadsActivity;
import com.lorrevel.et_entertainment.activities.NewsDetailActivity;
import com.lorrevel.et_entertainment.activities.PhotoViewer;
import com.lorrevel.et_entertainment.activities.RingtoneDetailActivity;
import com.lorrevel.et_entertainment.activities.YoututbeVideoPlayerActivity;
import com.lorrevel.et_entertainment.fragments.NewsFragment;
import com.lorrevel.et_entertainment.fragments.RingtoneFragment;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.PaymentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * The rate target used when some app takes market: links; STORE is the web page used
     * otherwise.
     */
    private static final String MARKET = "market://details?id=com.lorrevel.et_entertainment";
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.lorrevel.et_entertainment";
    /**
     * Built fresh in setUp; tapNews and tap both act on it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void newsRowOpensDetailAndPaidItemPaysOnce() throws Exception {
        // Row 0 is a free news item with a thumbnail and no video, so the detail shows the title,
        // the body, "Free" and an image.
        NewsDetailActivity detail = open(tapNews(0));
        View screen = detail.getWindow().getDecorView();
        assertEquals("New album announced", detail.getTitle());
        assertEquals("New album announced", text(screen, R.id.textViewTitle));
        assertEquals("A new album of tizita songs comes out next month.", text(screen, R.id.textViewBody));
        assertEquals("Free", text(screen, R.id.textViewProductPrice));
        assertTrue(shown(screen, R.id.relativeLayoutNewsImageContainer));
        // The image loads asynchronously, so the test waits until it is a bitmap.
        waitForBitmap(detail.findViewById(R.id.imageViewNews));

        // An empty thumbnail hides the image container.
        Intent noImage = tapNews(0).putExtra("thumbnail", "");
        assertFalse(shown(open(noImage).getWindow().getDecorView(), R.id.relativeLayoutNewsImageContainer));

        // 304 is paid: outside Ethiopia PaymentDialog completes at once and the flag is stored
        assertFalse(PaymentUtil.isPaid(main, "304"));
        NewsDetailActivity paid = open(tapNews(3));
        assertEquals("2 ETB", text(paid.getWindow().getDecorView(), R.id.textViewProductPrice));
        assertTrue(PaymentUtil.isPaid(main, "304"));

        // in Ethiopia an unpaid item would ask the operator; a paid one opens without a dialog
        shadowOf(main.getSystemService(TelephonyManager.class)).setNetworkCountryIso("et");
        // Clearing the recorded dialogs makes the null latest dialog below prove that the tap
        // opened none.
        ShadowDialog.reset();
        // The stored paid flag lets the tap start the detail for 304 even with the network country
        // set to "et".
        assertEquals("304", tapNews(3).getStringExtra("id"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newsImageOpensPhotoViewerOnlineAndOffline() throws Exception {
        NewsDetailActivity detail = open(tapNews(0));
        ImageView image = detail.findViewById(R.id.imageViewNews);
        waitForBitmap(image);
        image.performClick();
        // The viewer gets the server file root joined to the image path, with is_offline false;
        // the default of true makes the check fail if the extra is missing.
        Intent online = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfigApp.getServerFileRoot() + "red.png", online.getStringExtra("url"));
        assertFalse(online.getBooleanExtra("is_offline", true));
        waitForBitmap(viewer(online));

        // saved, then opened from the downloads' news tab, the viewer gets the local file
        detail.findViewById(R.id.imageViewSaveButton).performClick();
        assertEquals(main.getString(R.string.news_saved), ShadowToast.getTextOfLatestToast());
        // The drawer's downloads entry starts DownloadsActivity, which is then built from the
        // started Intent.
        main.findViewById(R.id.linearLayoutDownloads).performClick();
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        ((ViewPager) downloads.findViewById(R.id.viewPager)).setCurrentItem(2);
        View saved = null;
        for (Fragment f : downloads.getSupportFragmentManager().getFragments()) {
            if (ConfigApp.NEWS_ID.equals(f.getArguments().getString("type"))) {
                saved = f.getView();
            }
        }
        // The item just saved is the first row of the news downloads.
        row(saved, R.id.recycleView, 0).findViewById(R.id.linearLayoutNewsRoot).performClick();
        NewsDetailActivity offline = Robolectric.buildActivity(NewsDetailActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().visible().get();
        offline.findViewById(R.id.imageViewNews).performClick();
        Intent local = shadowOf(offline).getNextStartedActivity();
        assertTrue(local.getBooleanExtra("is_offline", false));
        // Opened from downloads, the viewer gets a path under the app's files directory and
        // is_offline true.
        assertTrue(local.getStringExtra("url").startsWith(main.getFilesDir().getAbsolutePath()));
        waitForBitmap(viewer(local));
    }

    @Test
    public void videoRowPlaysVideoAndBackLeavesFullscreenFirst() throws Exception {
        // Row 1 is a video item, so the tap starts the YouTube player activity instead of the news
        // detail.
        Intent intent = tapNews(1);
        assertEquals(YoututbeVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        YoututbeVideoPlayerActivity video = Robolectric.buildActivity(YoututbeVideoPlayerActivity.class, intent).setup().visible().get();
        assertEquals("Live concert video", text(video.getWindow().getDecorView(), R.id.textViewTitle));
        YouTubePlayerView view = video.findViewById(R.id.youtube_payer_view);
        // Heights above zero show that the layout gives room to the player, the title and the
        // refresh layout.
        assertTrue(view.getHeight() > 0);
        assertTrue(video.findViewById(R.id.textViewTitle).getHeight() > 0);
        assertTrue(video.findViewById(R.id.swipeRefreshLayout).getHeight() > 0);
        // The player view holds the app's API key, and the player got the item's video id.
        assertEquals(ConfigApp.YOUTUBE_API_KEY, view.getDeveloperKey());
        RecordingYouTubePlayer player = view.getPlayer();
        assertEquals("Qx7bN2kLp0A", player.getVideoId());

        // The first back press only leaves fullscreen; the second one finishes the screen.
        player.setFullscreen(true);
        video.onBackPressed();
        assertFalse(player.isFullscreen());
        assertFalse(video.isFinishing());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void detailScreensAskInterstitialEveryThirdVisitAndBackOrUpCloses() throws Exception {
        // The first ringtone row is tapped once, and its Intent is reused for every even visit.
        waitFor(() -> count(pageOf(main, RingtoneFragment.class), R.id.recycleView) > 0);
        row(pageOf(main, RingtoneFragment.class), R.id.recycleView, 0)
                .findViewById(R.id.relativeLayoutRingtoneRawContainer).performClick();
        Intent ringtone = shadowOf(main).getNextStartedActivity();
        Intent news = tapNews(0);
        // Odd visits open the news detail and even ones the ringtone detail. AD_COUNTER rises by
        // one on each visit whatever the screen, and an interstitial is requested only where visit
        // % 3 == 1, that is on visits 1, 4 and 7. Visits 3 and 6 close with Up and the rest with
        // back; both must finish the screen.
        for (int visit = 1; visit <= 7; visit++) {
            Activity screen = visit % 2 == 0
                    ? Robolectric.buildActivity(RingtoneDetailActivity.class, ringtone).setup().get()
                    : open(news);
            assertEquals("visit " + visit, visit % 3 == 1, interstitial(screen) != null);
            // The banner view stays hidden on every visit.
            assertFalse(shown(screen.getWindow().getDecorView(), R.id.adView));
            assertEquals(visit, AppPreference.getIntegerPreference(main, ConfigApp.AD_COUNTER, 0));
            if (visit % 3 == 0) {
                shadowOf(screen).clickMenuItem(android.R.id.home);
            } else {
                screen.onBackPressed();
            }
            assertTrue("visit " + visit, screen.isFinishing());
        }
    }

    @Test
    public void entriesOpenTheirTargetsAndCloseTheDrawer() throws Exception {
        // tap itself checks that the drawer closes after each of these entries.
        for (int entry : new int[]{R.id.linearLayoutRingtone, R.id.linearLayoutWallpaper, R.id.linearLayoutNews}) {
            tap(entry);
        }

        Intent about = tap(R.id.linearLayoutAbout);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Building the About screen checks that it starts from the Intent the entry gives.
        Robolectric.buildActivity(AboutActivity.class, about).setup();

        Intent share = tap(R.id.linearLayoutShare);
        // Share wraps a text/plain Intent in a chooser; its text ends with the store address.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.lorrevel.et_entertainment"));

        assertEquals(Uri.parse("https://t.me/joinchat/EXAMPLEGROUPLINK"), tap(R.id.linearLayoutTelegram).getData());

        // Facebook: the web page without the app, the page id in the app when it is installed
        assertEquals(Uri.parse("https://m.facebook.com/examplepage"), tap(R.id.linearLayoutFacebook).getData());
        // A package with this name is installed, so the Facebook entry switches from the web page
        // to the page id in the app.
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        packages.installPackage(facebook);
        assertEquals(Uri.parse("fb://page/100000000000000"), tap(R.id.linearLayoutFacebook).getData());

        // Rate: the market app when one takes market: links, else the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), new ResolveInfo());
        assertEquals(Uri.parse(STORE), tap(R.id.linearLayoutRate).getData());
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), new ResolveInfo());
        assertEquals(Uri.parse(MARKET), tap(R.id.linearLayoutRate).getData());
    }

    /** Taps news row position as the user does and returns the screen it starts. */
    private Intent tapNews(int position) throws Exception {
        // Position 2 shows the news page; the wait for ten rows keeps the tap from landing before
        // the list is loaded.
        main.setViewPagerPosition(2);
        View page = pageOf(main, NewsFragment.class);
        waitFor(() -> count(page, R.id.recycleView) >= 10);
        row(page, R.id.recycleView, position).findViewById(R.id.linearLayoutNewsRoot).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // A tap that starts nothing fails here rather than later with a null Intent.
        assertNotNull(next);
        return next;
    }

    /**
     * Builds a visible news detail from the Intent a tap returned.
     */
    private NewsDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().visible().get();
    }

    /**
     * Builds the photo viewer from the Intent and returns its zoom image, so the caller can wait
     * for a bitmap.
     */
    private ImageView viewer(Intent intent) {
        return Robolectric.buildActivity(PhotoViewer.class, intent).setup().visible().get().findViewById(R.id.zoomImageView);
    }

    private static void waitForBitmap(ImageView image) throws InterruptedException {
        // The wait ends once any BitmapDrawable has replaced whatever drawable the view held
        // before.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    /** Opens the drawer, taps the entry, waits until the drawer has slid shut; returns what it started. */
    private Intent tap(int entry) throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Opened without animation, so the drawer is visible at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        main.findViewById(entry).performClick();
        // Robolectric draws no frames: run the drawer's per-frame slide step while time passes
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
        // Returns null if the entry started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Object interstitial(Activity screen) throws Exception {
        // getDeclaredField does not search superclasses, so mInterstitialAd must be declared on
        // the screen's own class. A non-null value means an interstitial was requested on that
        // visit.
        Field field = screen.getClass().getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return field.get(screen);
    }
}
