/*
 * Drives the comment section of the news detail screen under Robolectric against the server that
 * TestSupport runs: paging, pull to refresh, retry after a network failure, posting with a name
 * asked for once, blank input, and a comment the server refuses. Each test first calls open, which
 * resets state through TestSupport.fresh and builds a visible NewsDetailActivity. Replies arrive
 * on network threads, so the tests poll with waitFor instead of asserting at once. Post 301 has
 * more comments than one page holds; post 999 comes back with no comments and refuses new ones.
 */
package com.lorrevel.et_entertainment;

import static com.lorrevel.et_entertainment.TestSupport.count;
import static com.lorrevel.et_entertainment.TestSupport.pull;
import static com.lorrevel.et_entertainment.TestSupport.row;
import static com.lorrevel.et_entertainment.TestSupport.scrollToBottom;
import static com.lorrevel.et_entertainment.TestSupport.shown;
import static com.lorrevel.et_entertainment.TestSupport.text;
import static com.lorrevel.et_entertainment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.lorrevel.et_entertainment.activities.NewsDetailActivity;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The comment block of NewsDetailActivity (CommentLoader, shared with the ringtone and video screens). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Set by open and read by the tests for strings, preferences and toasts; each call to open
     * replaces it.
     */
    private NewsDetailActivity activity;

    @Test
    public void commentsListNewestFirstPageRefreshAndRetryAfterNetworkError() throws Exception {
        View root = open("301");
        // A full first page holds ten rows, and the no-more marker stays hidden because another
        // page may follow.
        waitFor(() -> count(root, R.id.recycleView) == 10);
        assertFalse(shown(root, R.id.textViewNoMore));

        // page 2 (shorter than max_row) is appended and ends paging; its last rows are the oldest
        scrollToBottom(root);
        // The size of page 2 is not fixed here, so the wait is only for any growth past ten rows.
        waitFor(() -> count(root, R.id.recycleView) > 10);
        int n = count(root, R.id.recycleView);
        // Rows are newest first, so after page 2 the last row is the oldest comment on the post.
        View oldest = row(root, R.id.recycleView, n - 1);
        assertEquals("Abebe", text(oldest, R.id.textViewUserName));
        assertEquals("Great news!", text(oldest, R.id.textViewComment));
        assertEquals("2024-03-01 09:00", text(oldest, R.id.textViewDate));
        assertEquals("Almaz", text(row(root, R.id.recycleView, n - 2), R.id.textViewUserName));
        assertTrue(shown(root, R.id.textViewNoMore));
        // A second scroll after paging has ended must start no request, so the loading footer
        // stays hidden once the main looper is idle.
        scrollToBottom(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(root, R.id.relativeLayoutLoadingFooter));

        // pulled at the top it reloads page 1 alone
        ((NestedScrollView) root.findViewById(R.id.nestedScrollViewPost)).scrollTo(0, 0);
        pull(root);
        // The refresh replaces the list rather than adding to it, so the count drops back to ten.
        waitFor(() -> count(root, R.id.recycleView) == 10);

        // with the server down page 2 fails; Retry asks for page 2 again
        TestSupport.stopServer();
        // The finally block restarts the server even if an assertion fails, so Retry and later
        // tests can reach it.
        try {
            scrollToBottom(root);
            waitFor(() -> shown(root, R.id.relativeLayoutNetworkError));
            // The failed page adds nothing, so only the ten rows of page 1 remain.
            assertEquals(10, count(root, R.id.recycleView));
        } finally {
            TestSupport.server();
        }
        // With the server back, Retry loads page 2 again, the error panel goes away and the oldest
        // comment is again the last row.
        root.findViewById(R.id.buttonRetry).performClick();
        waitFor(() -> count(root, R.id.recycleView) > 10);
        assertFalse(shown(root, R.id.relativeLayoutNetworkError));
        assertEquals("Abebe", text(row(root, R.id.recycleView, count(root, R.id.recycleView) - 1), R.id.textViewUserName));
    }

    @Test
    public void firstCommentAsksTheNameOnceShowsOnTopAndIsListedByTheServer() throws Exception {
        View root = open("301");
        waitFor(() -> count(root, R.id.recycleView) == 10);
        // Counts the live Volley dispatcher threads before posting, so the count after both posts
        // can be compared with it.
        long dispatchers = dispatchers();
        // nanoTime makes the body unique, so the server's list cannot match a comment left by an
        // earlier run.
        String body = "Posted " + System.nanoTime();
        EditText field = root.findViewById(R.id.editTextComment);
        field.setText(body);
        root.findViewById(R.id.imageViewSendComment).performClick();
        // No name is stored after fresh, so sending opens a dialog that asks for one; editTextIn
        // finds its text field by walking the dialog's views.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        editTextIn(ask.getWindow().getDecorView()).setText("Meron");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The posted comment is put on top at once, which makes 11 rows; the field is cleared, the
        // bar is shown again and the success toast appears.
        waitFor(() -> count(root, R.id.recycleView) == 11);
        View top = row(root, R.id.recycleView, 0);
        assertEquals("Meron", text(top, R.id.textViewUserName));
        assertEquals(body, text(top, R.id.textViewComment));
        assertEquals("", field.getText().toString());
        assertTrue(shown(root, R.id.relativeLayoutCommentBarContainer));
        assertEquals(activity.getString(R.string.comment_sent_successfully), ShadowToast.getTextOfLatestToast());

        // the server lists it for the post, newest first, under the name given
        ((NestedScrollView) root.findViewById(R.id.nestedScrollViewPost)).scrollTo(0, 0);
        // The refresh reloads page 1 from the server: ten rows, with the new comment on top and a
        // date other than the text "Now".
        pull(root);
        waitFor(() -> count(root, R.id.recycleView) == 10);
        top = row(root, R.id.recycleView, 0);
        assertEquals(body, text(top, R.id.textViewComment));
        assertEquals("Meron", text(top, R.id.textViewUserName));
        assertNotEquals("Now", text(top, R.id.textViewDate));

        // the next comment goes out under the stored name without asking
        field.setText(body + " again");
        root.findViewById(R.id.imageViewSendComment).performClick();
        // The latest dialog is still the first one, which proves that no new name dialog opened.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> count(root, R.id.recycleView) == 11);
        assertEquals(body + " again", text(row(root, R.id.recycleView, 0), R.id.textViewComment));
        assertEquals("Meron", text(row(root, R.id.recycleView, 0), R.id.textViewUserName));
        // both went out on the app's request queue, with no new dispatcher threads
        assertTrue(dispatchers() <= dispatchers);
    }

    @Test
    public void emptyOrBlankCommentAsksForTextAndSendsNothing() throws Exception {
        View root = open("301");
        // A stored name skips the name dialog, so the only dialog that can appear is the one
        // asking for text.
        AppPreference.setStringPreference(activity, AppPreference.KEY_NAME, "Meron");
        // Both the empty string and a whitespace-only one must count as blank.
        for (String blank : new String[]{"", "  \n "}) {
            ((EditText) root.findViewById(R.id.editTextComment)).setText(blank);
            root.findViewById(R.id.imageViewSendComment).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.write_your_comment),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertTrue(shown(root, R.id.relativeLayoutCommentBarContainer));
            // No toast means that neither the success nor the failure path of a send ran.
            assertEquals(0, ShadowToast.shownToastCount());
            // Clearing the recorded dialogs makes the second pass check a dialog of its own.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void refusedCommentKeepsTheTextAndShowsTheBarAgain() throws Exception {
        View root = open("999");
        // Post 999 has no comments, so the first load ends with the no-more marker and no rows.
        waitFor(() -> shown(root, R.id.textViewNoMore));
        AppPreference.setStringPreference(activity, AppPreference.KEY_NAME, "Meron");
        EditText field = root.findViewById(R.id.editTextComment);
        field.setText("Hello");
        root.findViewById(R.id.imageViewSendComment).performClick();
        // The refusal arrives from a network thread, so the test waits for its toast.
        waitFor(() -> activity.getString(R.string.unable_to_send_your_comment).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(root, R.id.relativeLayoutCommentBarContainer));
        // The text stays in the field so it can be sent again, and no row is added for the refused
        // comment.
        assertEquals("Hello", field.getText().toString());
        assertEquals(0, count(root, R.id.recycleView));
    }

    /** Opens the news screen with the extras NewsAdapter gives a non-video item. */
    private View open(String id) throws Exception {
        // Resets the shared state before each screen is built, so every test starts with no stored
        // name.
        TestSupport.fresh();
        // The extras have the keys and values the news list passes for an item that is not a
        // video.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("id", id).putExtra("title", "New album announced")
                .putExtra("description", "A new album of tizita songs comes out next month.")
                .putExtra("ringtone_path", "red.png").putExtra("thumbnail", "red.png").putExtra("img_src", "red.png")
                .putExtra("type", ConfigApp.NEWS_ID).putExtra("is_free", true).putExtra("price", 0)
                .putExtra("image_width", 64).putExtra("image_height", 64).putExtra("is_offline", false);
        // setup runs create, start and resume; visible attaches the window so the views lay out
        // and take clicks.
        activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().visible().get();
        return activity.findViewById(R.id.relativeLayoutRoot);
    }

    private static long dispatchers() {
        // Scans every live thread for Volley NetworkDispatcher instances; each started
        // RequestQueue runs dispatcher threads of its own.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private static EditText editTextIn(View view) {
        // A depth-first search that returns the first EditText in child order, or null if there is
        // none; for a view that is not a group, the loop condition stops the search at once.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
