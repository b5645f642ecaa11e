/*
 * A single Robolectric test follows the launch path. It starts from the splash screen, which must
 * create the "my_channel_01" notification channel, finish itself and start MainActivity. Next it
 * checks that the main pager holds three pages in the order ringtone, wallpaper, news. Last, it
 * checks that each drawer entry moves the pager to its page.
 */
package com.lorrevel.et_entertainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorrevel.et_entertainment.fragments.NewsFragment;
import com.lorrevel.et_entertainment.fragments.RingtoneFragment;
import com.lorrevel.et_entertainment.fragments.WallpaperFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashOpensMainWhoseDrawerSwitchesPages() throws Exception {
        // Called here because this class has no @Before method.
        TestSupport.fresh();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(splash.getSystemService(NotificationManager.class).getNotificationChannel("my_channel_01"));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's Intent, just as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof RingtoneFragment);
        assertTrue(adapter.getItem(1) instanceof WallpaperFragment);
        assertTrue(adapter.getItem(2) instanceof NewsFragment);

        // Each drawer click is checked against a different page, and the sequence ends back on
        // page 0.
        main.findViewById(R.id.linearLayoutWallpaper).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.linearLayoutNews).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.linearLayoutRingtone).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
