/*
 * Builds a tabbed downloads screen. Three tabs are added by hand, and a ViewPager gets an adapter
 * told to hold three pages. Two listeners then keep tab and page in step in both directions. The
 * toolbar's up arrow finishes the activity.
 */
package com.lorrevel.et_entertainment.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.adapters.DownloadsPagerAdapter;

/**
 * Downloaded ringtones, wallpapers and saved news, one tab each, in DownloadsPagerAdapter's order.
 */
public class DownloadsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tabs and pages are matched only by index, so this order must match the adapter's page
        // order. Adding a tab also needs the page count below raised.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_ringtones));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_wallpapers));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_news));

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The 3 is the page count and must equal the number of tabs added above, or some tab would
        // point at a page that does not exist.
        viewPager.setAdapter(new DownloadsPagerAdapter(getSupportFragmentManager(), 3));
        // This listener moves the tab indicator when the user swipes. The next line makes a tab
        // tap move the pager, and both are needed for the two-way link.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
