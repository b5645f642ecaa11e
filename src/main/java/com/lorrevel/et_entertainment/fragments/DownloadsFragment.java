/*
 * Shows the downloaded items of one product type, read from the local downloads database, in a
 * list. onCreateView takes the type from the fragment arguments and hands off to one of three
 * loaders, which differ only in layout manager, adapter class and the type passed to the database
 * query. Each loader hides the "no downloads" layout when rows exist. It then installs an adapter
 * whose change callback brings that layout back once the adapter holds nothing.
 */
package com.lorrevel.et_entertainment.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.adapters.DownloadsNewsAdapter;
import com.lorrevel.et_entertainment.adapters.DownloadsRingtoneAdapter;
import com.lorrevel.et_entertainment.adapters.DownloadsWallpaperAdapter;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.util.ConfigApp;

import java.util.List;

/*
A fragment that contains a list of download item
 */
public class DownloadsFragment extends Fragment {

    /**
     * Inflated layout, kept so the loaders and the adapter callbacks can look up views after
     * onCreateView returns.
     */
    private View view;
    Context context;
    private RecyclerView recyclerView;
    private DownloadsRingtoneAdapter adapter;
    private DownloadsWallpaperAdapter wallpaperAdapter;
    private DownloadsNewsAdapter newsAdapter;
    /**
     * Stays empty when no "type" argument is given. In that case none of the loaders runs and the
     * list is left without an adapter.
     */
    private String productType = "";

    Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_downloads, container, false);

        context = getContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without the key, the empty default matches none of the three IDs below.
            if (bundle.containsKey("type")) {
                productType = bundle.getString("type");
            }
        }

        // Only the first matching ID runs; its loader sets recyclerView's layout manager and
        // adapter.
        if (productType.equals(ConfigApp.RINGTONE_ID)) {
            loadRingtone();
        } else if (productType.equals(ConfigApp.WALLPAPER_ID)) {
            loadWallpaper();
        } else if (productType.equals(ConfigApp.NEWS_ID)) {
            loadNews();
        }

        return view;
    }

    /*
    To load ringtone
     */
    private void loadRingtone() {
        try {
            recyclerView = view.findViewById(R.id.recycleView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            // Read synchronously while the view is being created, with a new DownloadsDatabase
            // opened for each call.
            List<ProductsObj> productsObjectList = new DownloadsDatabase(context).getRows(ConfigApp.RINGTONE_ID);
            if (productsObjectList.size() > 0) {
                view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.GONE);
                // The callback reads the adapter field, which is only assigned once this
                // constructor returns, so it relies on being called after that. It only ever shows
                // the empty layout; nothing here hides it again if items come back.
                adapter = new DownloadsRingtoneAdapter(context, productsObjectList, new DownloadsRingtoneAdapter.DataSetChangeListener() {
                    @Override
                    public void onDataSetChange() {
                        if (adapter.getItemCount() == 0) {
                            view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.VISIBLE);
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure, such as a missing view or a database error, is reported as a toast and
            // leaves whatever was set up before it.
            showToastMessage(e.getMessage());
        }
    }

    /*
    To load wall paper
     */
    private void loadWallpaper() {
        try {
            recyclerView = view.findViewById(R.id.recycleView);
            // Two columns; this grid is built with the application context rather than the
            // fragment's context.
            GridLayoutManager layoutManager = new GridLayoutManager(context.getApplicationContext(), 2);
            recyclerView.setLayoutManager(layoutManager);

            List<ProductsObj> productsObjectList = new DownloadsDatabase(context).getRows(ConfigApp.WALLPAPER_ID);
            if (productsObjectList.size() > 0) {
                view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.GONE);
                // Same pattern as the ringtone list, with wallpaperAdapter checked for zero items.
                wallpaperAdapter = new DownloadsWallpaperAdapter(context, productsObjectList, new DownloadsWallpaperAdapter.DataSetChangeListener() {
                    @Override
                    public void onDataSetChange() {
                        if (wallpaperAdapter.getItemCount() == 0) {
                            view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.VISIBLE);
                        }
                    }
                });
                recyclerView.setAdapter(wallpaperAdapter);
            } else {
                view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }

    /*
    To load news
     */
    private void loadNews() {
        try {
            recyclerView = view.findViewById(R.id.recycleView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            // News rows reuse the single-column linear layout of the ringtone list.
            List<ProductsObj> productsObjectList = new DownloadsDatabase(context).getRows(ConfigApp.NEWS_ID);
            if (productsObjectList.size() > 0) {
                view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.GONE);
                newsAdapter = new DownloadsNewsAdapter(context, productsObjectList, new DownloadsNewsAdapter.DataSetChangeListener() {
                    @Override
                    public void onDataSetChange() {
                        if (newsAdapter.getItemCount() == 0) {
                            view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.VISIBLE);
                        }
                    }
                });
                recyclerView.setAdapter(newsAdapter);
            } else {
                view.findViewById(R.id.linearLayoutNoDownloads).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }

    /*
   To show toast message
    */
    private void showToastMessage(String message) {
        // Cancelling the previous toast makes a new message replace it rather than wait behind it.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

}
