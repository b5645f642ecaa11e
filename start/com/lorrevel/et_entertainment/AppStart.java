/*
 * Starts the content server on the port set in the contentserver.port property (0 when unset) and
 * publishes its root before any activity reads it. It then launches SplashScreen and builds
 * MainActivity from the Intent the splash started. After a bounded wait for the current page's
 * list to fill, it prints the toolbar title and the visible text of that page, then stops the
 * server. Output goes to standard output and the test asserts nothing.
 */
package com.lorrevel.et_entertainment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrevel.et_entertainment.util.ConfigApp;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: plays the host's part under Robolectric. It runs the content server stand-in, launches
 * SplashScreen as Android would, follows its Intent to MainActivity and prints what the main screen
 * shows. Run with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 0 when the property is missing or not a number.
        ContentServer server = ContentServer.start(Integer.getInteger("contentserver.port", 0));
        // Set before any activity is built, so ConfigApp.getServerRoot() already sees this
        // server's root.
        System.setProperty("et.server.root", server.root());
        System.out.println("Content server at " + ConfigApp.getServerRoot());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // At most 100 rounds of a 20 ms sleep plus 100 ms of looper time; printing goes ahead even
        // if no row ever arrives.
        for (int i = 0; i < 100 && rows(pager) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Started " + next.getComponent().getShortClassName());
        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Page " + pager.getCurrentItem() + " shows:");
        print(pager.getChildAt(pager.getCurrentItem()), "  ");
        server.stop();
    }

    private static int rows(ViewPager pager) {
        RecyclerView list = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.recycleView);
        // Counts the row views laid out on screen, not the adapter's items.
        return list.getChildCount();
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children of a RecyclerView get an extra "| " prefix, so list rows stand out in
                // the output.
                print(((ViewGroup) view).getChildAt(i), view instanceof RecyclerView ? indent + "| " : indent);
            }
        }
    }
}
