/*
 * Wires the click handlers of the navigation drawer's rows. Three rows switch the main activity's
 * view pager, reached through MainActivity.instance(): ringtones to page 0, wallpapers to page 1
 * and news to page 2. The other rows start the downloads or about activity, the store listing, a
 * share chooser, or external social pages. Most rows close the drawer afterwards. Where a launch
 * sits in its own try block, a failure is swallowed.
 */
package com.lorrevel.et_entertainment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.lorrevel.et_entertainment.activities.AboutActivity;
import com.lorrevel.et_entertainment.activities.DownloadsActivity;

public class DrawerMenu {
    private Context context;
    private View view;

    public DrawerMenu(Context context, View view) {
        this.context = context;
        this.view = view;
        loadView();
    }

    private void loadView() {
        try {
            view.findViewById(R.id.linearLayoutWallpaper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.instance().closeNavigationDrawer();
                    // The pager positions are fixed here: ringtones 0, wallpapers 1, news 2.
                    MainActivity.instance().setViewPagerPosition(1);
                }
            });

            view.findViewById(R.id.linearLayoutRingtone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.instance().closeNavigationDrawer();
                    MainActivity.instance().setViewPagerPosition(0);
                }
            });

            view.findViewById(R.id.linearLayoutNews).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.instance().closeNavigationDrawer();
                    MainActivity.instance().setViewPagerPosition(2);
                }
            });

            view.findViewById(R.id.linearLayoutDownloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity starts before the drawer closes; these two rows have no local
                    // catch.
                    context.startActivity(new Intent(context, DownloadsActivity.class));
                    MainActivity.instance().closeNavigationDrawer();
                }
            });

            view.findViewById(R.id.linearLayoutAbout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, AboutActivity.class));
                    MainActivity.instance().closeNavigationDrawer();
                }
            });

            view.findViewById(R.id.linearLayoutRate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final String appPackageName = context.getPackageName();
                        try {
                            // The market: scheme needs a store app; without one,
                            // ActivityNotFoundException falls through to the store's web page.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        // Runs only if one of the launches succeeded; otherwise the outer catch
                        // swallows the error and the drawer stays open.
                        MainActivity.instance().closeNavigationDrawer();
                    } catch (Exception ex) {
                    }
                }
            });

            view.findViewById(R.id.linearLayoutShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String shareSubject = context.getResources().getString(R.string.app_name);

                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        // The shared text is the app name, a recommendation line and the store
                        // link built from this package name.
                        String shareBody = "\nLet me recommend you " + shareSubject + " application\n\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                        context.startActivity(Intent.createChooser(shareIntent, "Share via..."));
                        MainActivity.instance().closeNavigationDrawer();
                    } catch (Exception ex) {
                    }
                }
            });


            ///////////////////// facebook link
            view.findViewById(R.id.linearLayoutFacebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        openFacebookPage();
                    } catch (Exception ex) {
                    }
                    // Outside the try, so the drawer closes even when opening the page fails.
                    MainActivity.instance().closeNavigationDrawer();
                }
            });

            ///////////////////// Telegram
            view.findViewById(R.id.linearLayoutTelegram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/joinchat/EXAMPLEGROUPLINK")));
                        // The drawer closes only if the launch didn't throw.
                        MainActivity.instance().closeNavigationDrawer();
                    } catch (Exception ex) {
                    }
                }
            });


        } catch (Exception ex) {

        }
    }

    /**
     * Has three outcomes. If the Facebook app is installed but disabled, the mobile web page
     * opens. If it is installed and enabled, an app page URI opens, and which one depends on the
     * app's version code. If it isn't installed, the web page opens. A NameNotFoundException is
     * caught here, but a failed startActivity propagates to the caller, which swallows it.
     */
    protected void openFacebookPage() throws PackageManager.NameNotFoundException {
        String facebookPageUrl = "https://m.facebook.com/" + "examplepage";
        String facebookAppUri = "fb://page/" + "examplepage";
        boolean isFacebookAppEnabled = false;
        try {
            ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            isFacebookAppEnabled = applicationInfo.enabled;

            if (!isFacebookAppEnabled){

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPageUrl)));
            }
            else
            {
                PackageInfo pInfo = this.context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                int version = pInfo.versionCode ;


                // At or above this version code the URI uses the numeric page id; below it, the
                // named page.
                if (version >= 3002850) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "100000000000000")));
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookAppUri)));
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Facebook app is not installed, open the page in the browser
             context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPageUrl)));
        }
    }
}
