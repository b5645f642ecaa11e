package com.lorrevel.et_entertainment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the content server stand-in on one free port for the whole test run (ConfigApp reads the
 * root from the et.server.root property) and waits for the app's answers on the main looper.
 */
public final class TestSupport {
    private static ContentServer server;
    private static int port;

    public static synchronized ContentServer server() throws Exception {
        if (server == null) {
            server = ContentServer.start(port);
            port = server.port();
            System.setProperty("et.server.root", server.root());
        }
        return server;
    }

    /**
     * Before each test: the server runs and the app gets a new request queue. Robolectric drops a
     * finished test's pending answers, which would leave their requests parked in the old queue.
     */
    public static ContentServer fresh() throws Exception {
        Field instance = AppSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object singleton = instance.get(null);
        if (singleton != null) {
            Field queue = AppSingleton.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(singleton)).stop();
            instance.set(null, null);
        }
        return server();
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Scrolls the screen's nested scroll view from the top to the bottom. */
    public static void scrollToBottom(View root) {
        NestedScrollView scroll = root.findViewById(R.id.nestedScrollViewPost);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, Integer.MAX_VALUE / 2);
    }

    /** What the swipe layout does when the user pulls it down. */
    public static void pull(View root) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    public static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static View pageOf(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static int count(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at position of list listId, as laid out on screen. */
    public static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int textId) {
        return ((TextView) row.findViewById(textId)).getText().toString();
    }
}
