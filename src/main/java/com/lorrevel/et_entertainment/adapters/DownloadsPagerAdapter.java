/*
 * Supplies the Downloads tabs as pages, each a DownloadsFragment told by a "type" argument which
 * kind of download to list. FragmentStatePagerAdapter calls getItem when a page has to be created,
 * and each call here builds a new fragment.
 */
package com.lorrevel.et_entertainment.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorrevel.et_entertainment.fragments.DownloadsFragment;
import com.lorrevel.et_entertainment.util.ConfigApp;

public class DownloadsPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Page count given by the caller; only positions 0 to 2 produce a fragment, so counts above 3
     * reach the null default.
     */
    int mNumOfTabs;

    public DownloadsPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 is ringtones, 1 wallpapers and 2 news, passed as the ConfigApp IDs.
        switch (position) {
            case 0:
                DownloadsFragment downloadsFragment1 = new DownloadsFragment();
                Bundle ringtone = new Bundle();
                ringtone.putString("type",ConfigApp.RINGTONE_ID);
                downloadsFragment1.setArguments(ringtone);
                return downloadsFragment1;

            case 1:
                 DownloadsFragment downloadsFragment2 = new DownloadsFragment();
                     Bundle wallpaper = new Bundle();
                     wallpaper.putString("type",ConfigApp.WALLPAPER_ID);
                downloadsFragment2.setArguments(wallpaper);
                return downloadsFragment2;

            case 2:
                DownloadsFragment downloadsFragment3 = new DownloadsFragment();
                Bundle news = new Bundle();
                news.putString("type",ConfigApp.NEWS_ID);
                downloadsFragment3.setArguments(news);
                return downloadsFragment3;


            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
