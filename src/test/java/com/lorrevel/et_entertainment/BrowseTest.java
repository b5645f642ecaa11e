/*
 * Robolectric tests that start MainActivity against a server controlled through TestSupport. They
 * check the three browsing pages: paging, category filters, pull to refresh, prices and layout in
 * rows, and the error and retry path when the server stops. Each test starts from
 * TestSupport.fresh() and builds a visible activity. waitFor polls until asynchronous loads
 * settle, so asserts read rows only once the expected count is there. The counts follow the
 * server's fixed data: ten items on page 1, two on page 2, an empty page 3, and an empty fourth
 * category.
 */
package com.lorrevel.et_entertainment;

import static com.lorrevel.et_entertainment.TestSupport.count;
import static com.lorrevel.et_entertainment.TestSupport.pageOf;
import static com.lorrevel.et_entertainment.TestSupport.pull;
import static com.lorrevel.et_entertainment.TestSupport.row;
import static com.lorrevel.et_entertainment.TestSupport.scrollToBottom;
import static com.lorrevel.et_entertainment.TestSupport.shown;
import static com.lorrevel.et_entertainment.TestSupport.text;
import static com.lorrevel.et_entertainment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrevel.et_entertainment.fragments.NewsFragment;
import com.lorrevel.et_entertainment.fragments.RingtoneFragment;
import com.lorrevel.et_entertainment.fragments.WallpaperFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        // visible() attaches the window so views are measured and laid out. The row widths and
        // scroll positions checked below depend on that.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void ringtonesPageListsPagesFiltersAndRefreshes() throws Exception {
        View page = pageOf(main, RingtoneFragment.class);
        // The first page loads asynchronously, so the test waits for its 10 rows before reading
        // any of them.
        waitFor(() -> count(page, R.id.recycleView) == 10);
        View first = row(page, R.id.recycleView, 0);
        assertEquals("Tizita ትዝታ", text(first, R.id.textViewRingtoneTitle));
        // Row 0 is a free ringtone. Row 2 is paid at 2 ETB, with the label and the amount in
        // separate text views.
        assertEquals("Free", text(first, R.id.textViewRingtonePrice));
        View paid = row(page, R.id.recycleView, 2);
        assertEquals("Paid", text(paid, R.id.textViewRingtonePrice));
        assertEquals("2 ETB", text(paid, R.id.textViewRingtonePriceAmount));
        // Four category chips, with All at index 0. Index 2 is Modern, and index 3 is the empty
        // category used at the end of the test.
        assertEquals(4, count(page, R.id.recycleViewHorizontal));
        assertEquals("All", text(row(page, R.id.recycleViewHorizontal, 0), R.id.textViewCategoryName));
        assertEquals("Modern", text(row(page, R.id.recycleViewHorizontal, 2), R.id.textViewCategoryName));

        // the bottom appends page 2; the empty page 3 stops paging with "no more"
        scrollToBottom(page);
        // Page 2 adds 2 rows to the first 10, giving 12.
        waitFor(() -> count(page, R.id.recycleView) == 12);
        scrollToBottom(page);
        // Page 3 comes back empty, so the fragment shows the no-more toast and adds no rows.
        waitFor(() -> main.getString(R.string.no_more_ringtone).equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast record so the next scroll can be checked for toasts of its own.
        ShadowToast.reset();
        scrollToBottom(page);
        waitFor(() -> !shown(page, R.id.relativeLayoutLoadingFooter));
        // Once the end is reached, another scroll loads nothing. The footer hides, no toast
        // appears, and the count stays at 12.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(12, count(page, R.id.recycleView));

        // pulled from the top, as the swipe layout allows, it reloads page 1 alone
        ((NestedScrollView) page.findViewById(R.id.nestedScrollViewPost)).scrollTo(0, 0);
        pull(page);
        // The drop from 12 to 10 shows that the earlier pages were replaced, not kept beneath the
        // reloaded first page.
        waitFor(() -> count(page, R.id.recycleView) == 10);

        // a category reloads page 1 with its cat_id
        row(page, R.id.recycleViewHorizontal, 2).performClick();
        // The Modern category holds 5 items, with City Beat first.
        waitFor(() -> count(page, R.id.recycleView) == 5);
        assertEquals("City Beat", text(row(page, R.id.recycleView, 0), R.id.textViewRingtoneTitle));

        // a category with nothing in it empties the list
        row(page, R.id.recycleViewHorizontal, 3).performClick();
        waitFor(() -> main.getString(R.string.no_more_ringtone).equals(ShadowToast.getTextOfLatestToast()));
        // The list is emptied rather than left showing the previous category's 5 rows.
        assertEquals(0, count(page, R.id.recycleView));
    }

    @Test
    public void wallpapersShowInTwoColumnsAndPage() throws Exception {
        View page = pageOf(main, WallpaperFragment.class);
        waitFor(() -> count(page, R.id.recycleView) == 10);
        RecyclerView list = page.findViewById(R.id.recycleView);
        // The grid layout manager with a span of 2 is what places the wallpapers in two columns.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Row 3 is a paid wallpaper at 2 ETB, while row 0 is free.
        View paid = row(page, R.id.recycleView, 3);
        assertEquals("Danakil Orange", text(paid, R.id.textViewWallpaperTitle));
        assertEquals("2 ETB", text(paid, R.id.textViewPrice));
        assertEquals("Free", text(row(page, R.id.recycleView, 0), R.id.textViewPrice));
        scrollToBottom(page);
        waitFor(() -> count(page, R.id.recycleView) == 12);
        row(page, R.id.recycleViewHorizontal, 3).performClick();
        waitFor(() -> main.getString(R.string.no_more_wallpaper).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(page, R.id.recycleView));
    }

    @Test
    public void newsRowsShowPreviewVideoOrImageAndPrice() throws Exception {
        // The pager keeps only neighbouring pages built, so news is selected first to make its
        // fragment exist before pageOf looks for it.
        main.setViewPagerPosition(2);
        View page = pageOf(main, NewsFragment.class);
        waitFor(() -> count(page, R.id.recycleView) == 10);
        View withPreview = row(page, R.id.recycleView, 0);
        // Row 0 has preview text longer than 5 characters and an image, but no video, so the play
        // button stays hidden.
        assertTrue(text(withPreview, R.id.textViewBody).length() > 5);
        assertTrue(shown(withPreview, R.id.relativeLayoutNewsImageContainer));
        assertFalse(shown(withPreview, R.id.imageViewVideoPlayButton));
        // Row 1 carries a video, which shows the play button.
        View video = row(page, R.id.recycleView, 1);
        assertTrue(shown(video, R.id.imageViewVideoPlayButton));
        assertEquals("Free", text(video, R.id.textViewProductPrice));
        assertEquals("2 ETB", text(row(page, R.id.recycleView, 3), R.id.textViewProductPrice));
        scrollToBottom(page);
        waitFor(() -> count(page, R.id.recycleView) == 12);
        View withoutImage = row(page, R.id.recycleView, 8);
        assertFalse(shown(withoutImage, R.id.relativeLayoutNewsImageContainer));
        // Row 8 has no image, so its image area is hidden. The row still spans the full list
        // width, showing that hiding the image does not shrink the row.
        assertEquals(page.findViewById(R.id.recycleView).getWidth(), withoutImage.getWidth());

        // that row, recycled for an item with a picture, shows the picture area again
        RecyclerView list = page.findViewById(R.id.recycleView);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(8);
        // bindViewHolder is called directly with item 10, so the check does not depend on which
        // holder the RecyclerView would really reuse. If binding only ever hid the image area, it
        // would stay hidden here.
        list.getAdapter().bindViewHolder(holder, 10);
        assertTrue(shown(holder.itemView, R.id.relativeLayoutNewsImageContainer));

        // Index 3 is the empty category on this page as well.
        row(page, R.id.recycleViewHorizontal, 3).performClick();
        waitFor(() -> main.getString(R.string.no_more_news).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(page, R.id.recycleView));
    }

    @Test
    public void serverDownShowsErrorCachedPageAndRetryRepeatsThePage() throws Exception {
        View page = pageOf(main, RingtoneFragment.class);
        waitFor(() -> count(page, R.id.recycleView) == 10);
        // From here every request fails until server() restarts the server in finally. finally
        // runs even when an assert fails, so later tests never find the server stopped.
        TestSupport.stopServer();
        try {
            scrollToBottom(page);
            // Loading page 2 fails, and the network error panel appears while the first 10 rows
            // stay in place.
            waitFor(() -> shown(page, R.id.relativeLayoutNetworkError));

            // the next start shows the cached first page although the server does not answer
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            View cached = pageOf(again, RingtoneFragment.class);
            // The count is asserted at once, with no wait. The 10 rows come from the stored first
            // page and are shown before any network reply.
            assertEquals(10, count(cached, R.id.recycleView));
            // The attempt to load fresh data still fails behind the cached rows, so the error
            // panel appears over them.
            waitFor(() -> shown(cached, R.id.relativeLayoutNetworkError));
        } finally {
            TestSupport.server();
        }
        // Retry is pressed on the first activity, whose failed request was for page 2. Reaching 12
        // rather than 10 shows that retry repeats that page instead of starting over.
        page.findViewById(R.id.buttonRetry).performClick();
        waitFor(() -> count(page, R.id.recycleView) == 12);
        // A successful retry hides the error panel again.
        assertFalse(shown(page, R.id.relativeLayoutNetworkError));
    }
}
