/*
 * Builds the main screen: a toolbar with a toggle that opens a side drawer, and a pager of three
 * fragments. Each onStart stores the activity in a static field, so other code can reach it
 * through instance() and call closeNavigationDrawer or setViewPagerPosition. The drawer menu is
 * created last in onCreate, when drawerLayout and viewPager are both assigned and those two
 * methods can work.
 */
package com.lorrevel.et_entertainment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorrevel.et_entertainment.fragments.NewsFragment;
import com.lorrevel.et_entertainment.fragments.RingtoneFragment;
import com.lorrevel.et_entertainment.fragments.WallpaperFragment;

/**
 * The main window: a drawer beside a pager of ringtones (0), wallpapers (1) and news (2), the
 * order DrawerMenu uses.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Null until the first onStart. After that it points at the most recently started
     * MainActivity, even if an older one is still alive.
     */
    private static MainActivity inst;
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;

    public static MainActivity instance() {
        return inst;
    }

    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new RingtoneFragment();
                    case 1:
                        return new WallpaperFragment();
                    // Any position other than 0 or 1 gives news. Because getCount returns 3, in
                    // practice that is only position 2.
                    default:
                        return new NewsFragment();
                }
            }

            @Override
            public int getCount() {
                // Must stay equal to the number of cases above. Raising it without adding a case
                // would make every extra page a news page.
                return 3;
            }
        });

        // DrawerMenu receives the activity itself, and both fields it can reach through the two
        // public methods are already set at this point.
        new DrawerMenu(this, findViewById(R.id.navigationPanel));
    }

    public void closeNavigationDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void setViewPagerPosition(int position) {
        viewPager.setCurrentItem(position);
    }
}
