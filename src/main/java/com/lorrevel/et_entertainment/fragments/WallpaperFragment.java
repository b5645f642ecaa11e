/*
 * Shows wallpapers from a paged JSON endpoint in a two-column grid below a horizontal category
 * row. After drawing the page-1 response cached in preferences, onCreateView requests page 1.
 * Pulls, category taps and the retry button send loadJson again, and reaching the bottom of the
 * outer NestedScrollView lets loadMore fetch the following page. A successful response stores its
 * page in currentPage, then parseJson replaces the grid for page 1 or appends for later pages, and
 * loadCategory redraws the category row. isLoading and stopLoadingMore keep loadMore from starting
 * a page during a pending load and halt paging after an empty page or an error.
 */
package com.lorrevel.et_entertainment.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorrevel.et_entertainment.AppSingleton;
import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.adapters.CategoryAdapter;
import com.lorrevel.et_entertainment.adapters.WallPaperAdapter;
import com.lorrevel.et_entertainment.dialogs.MessageBox;
import com.lorrevel.et_entertainment.oblects.Category;
import com.lorrevel.et_entertainment.oblects.WallpaperObject;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class WallpaperFragment extends Fragment {
    private View view;
    Context context;
    private RecyclerView recyclerView;
    private List<WallpaperObject> wallpaperObjectList;
    /**
     * Raised when a request starts and lowered when its response or error arrives; loadMore
     * returns early while it is raised.
     */
    private boolean isLoading = false;
    /**
     * Raised by an empty page or a network error so that bottom scrolls stop fetching pages. A
     * successful response and the retry button lower it again.
     */
    private boolean stopLoadingMore = false;
    /**
     * The last request's URL, saved before "&p=" and "&cat_id=" are added, and its page. The retry
     * button passes both back to loadJson, which re-appends the parameters with the current
     * categoryID.
     */
    String urlForRetry = null;
    int pageNumberForRetry = 0;
    /**
     * Value of the cat_id parameter; it is "0" until a category is tapped.
     */
    private String categoryID = "0";
    /**
     * Page of the last successful response. Its starting value of 1 makes the cached JSON parsed
     * in onCreateView replace the grid rather than extend it.
     */
    private int currentPage = 1;

    WallPaperAdapter wallPaperAdapter;

    RelativeLayout relativeLayoutLoading, relativeLayoutNetWorkError;
    Toast toast;

    SwipeRefreshLayout swipeRefreshLayout;
    JsonObjectRequest jsonObjectRequest;

    public WallpaperFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        context = getContext();
        recyclerView = view.findViewById(R.id.recycleView);
        // Lays the items out two per row, using the application context rather than the
        // fragment's.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context.getApplicationContext(), 2);

        recyclerView.setLayoutManager(gridLayoutManager);

        // A new backing list for each created view; parseJson fills it and wraps it in a fresh
        // adapter.
        wallpaperObjectList = new ArrayList<>();


        initializeView();

        // Showing the cached page 1 first fills the grid while the request below is pending; when
        // that request's page 1 answer arrives, it replaces the cached items.
        if (AppPreference.getStringPreference(context, AppPreference.WALLPAPER_JSON, null) != null) {
            //validate if offLine data is exits

            parseJson(AppPreference.getStringPreference(context, AppPreference.WALLPAPER_JSON, null));
        }
        loadJson(ConfigApp.getServerRoot() + "json/products?type=" + ConfigApp.WALLPAPER_ID, 1);

        // A pull requests page 1 of the current category again, so the grid is rebuilt rather than
        // extended.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadJson(ConfigApp.getServerRoot() + "json/products?type=" + ConfigApp.WALLPAPER_ID, 1);
            }
        });

        loadRecycleViewEvents();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The answer of a request still in flight is dropped with the view; onCreateView loads
        // again.
        if (jsonObjectRequest != null) {
            jsonObjectRequest.cancel();
        }
        super.onDestroyView();
    }

    private void initializeView() {
        try {
            relativeLayoutLoading = view.findViewById(R.id.relativeLayoutLoadingFooter);
            relativeLayoutNetWorkError = view.findViewById(R.id.relativeLayoutNetworkError);
            TextView textViewLoadingFooter = relativeLayoutLoading.findViewById(R.id.textViewLoadingFooter);
            textViewLoadingFooter.setText("Loading...");

            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#126DDC"), Color.parseColor("#F40B0B"), Color.parseColor("#03A464"));
            // Nested scrolling is turned off so the outer NestedScrollView moves the grid together
            // with the rest of the page; the end of the page is then detected from the outer view.
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);


            view.findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed load set stopLoadingMore; it is lowered here so that paging can
                    // continue after the retried page succeeds.
                    stopLoadingMore = false;
                    loadJson(urlForRetry, pageNumberForRetry);//call method again to load Json
                }
            });

        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }


    //load json
    private void loadJson(String url, final int pageNumber) {
        try {
            // Stored while the URL still has only the type parameter, so the retry does not add
            // page and category twice.
            urlForRetry = url;
            pageNumberForRetry = pageNumber;
            showLoadingFooter();
            closeNetworkError();
            // Every page shows the footer. A page-1 load also starts the swipe-refresh spinner,
            // and both are hidden by the response or error callbacks.
            if (pageNumber == 1) {
                //if loading json get value 1 show big loading
                //it is mean the data is loading not from NestedScrollView_OnScrollChange event
                showLoading();
            } else {
                showLoadingFooter();
            }
            isLoading = true;

            // "?type=" is already in the base URL, hence "&". For example, page 2 with categoryID
            // "0" appends "&p=2&cat_id=0".
            url += "&p=" + pageNumber + "&cat_id=" + categoryID;
            jsonObjectRequest = new JsonObjectRequest
                    (url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // The page-1 response is written to preferences so the next
                            // onCreateView can draw it before the network answers.
                            if (pageNumber == 1) {
                                stopLoadingMore = false;
                                AppPreference.setStringPreference(context, AppPreference.WALLPAPER_JSON, response.toString());
                            }

                            closeLoading();
                            closeFooterLoading();
                            // currentPage is updated before parseJson because parseJson uses it to
                            // decide whether to replace or append.
                            currentPage = pageNumber;//update current page

                            // Lowered before parsing so that an empty page, which sets the flag
                            // inside parseJson, still ends paging.
                            stopLoadingMore = false;//if we are sure it have more data
                            parseJson(response.toString());


                            // Redraws the category row from this response. JSON without a
                            // "category" key leaves the existing row untouched.
                            loadCategory(response.toString());

                            isLoading = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            closeLoading();
                            closeFooterLoading();
                            isLoading = false;
                            showNetWorkError();
                            // Prevents repeated bottom scrolls from re-sending a failing request;
                            // the retry button lowers the flag and re-sends the saved URL and
                            // page.
                            stopLoadingMore = true;//do not load any more
                        }
                    });


            // Access the RequestQueue through your singleton class.
            AppSingleton.getInstance(context).addToRequestQueue(jsonObjectRequest, ConfigApp.REQUEST_TAG);

        } catch (Exception e) {

        }
    }

    /**
     * Reads the "products" array into WallpaperObjects. A first page, or any page before an
     * adapter exists, fills wallpaperObjectList and installs a new WallPaperAdapter. Later pages
     * are added through wallPaperAdapter.add and followed by notifyDataSetChanged. Any missing key
     * or wrong value type stops the parse, and the exception message is shown as a toast and in a
     * dialog.
     */
    private void parseJson(String json) {
        if (json != null) {
            try {


                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("products");
                // An empty page ends paging. An empty page 1 (a category with nothing in it) also
                // empties the list.
                if (jsonArray.length() == 0) {
                    // With no adapter yet, nothing is displayed, so only the flag and the toast
                    // below apply.
                    if (currentPage == 1 && wallPaperAdapter != null) {
                        wallpaperObjectList.clear();
                        wallPaperAdapter.notifyDataSetChanged();
                    }
                    stopLoadingMore = true;
                    showToastMessage(context.getString(R.string.no_more_wallpaper));
                    return;
                }

                // On page 1 the grid is rebuilt from scratch, whether the load came from a
                // refresh, a category tap or the first server answer after the cached draw.
                if (currentPage == 1) {
                    //if current page is one then clear list
                    if (wallpaperObjectList != null) {
                        wallpaperObjectList.clear();
                    }
                }


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    String thumbnail = object.getString("thumbnail");
                    String img_src = object.getString("img_src");
                    // Neither value here is kept, but each getter throws when its key is absent or
                    // of the wrong type, so a product lacking either fails the whole page.
                    object.getInt("product_type");
                    // A product is free only when "free" equals 1; every other value marks it as
                    // paid.
                    int free = object.getInt("free");
                    int amount = object.getInt("amount");
                    object.getString("ringtone_path");

                    WallpaperObject obj = new WallpaperObject(id, title, description, thumbnail, img_src, free == 1, amount);
                    // Example: a first page of 8 wallpapers fills the list and gets a new adapter.
                    // A second page of 8 is passed to wallPaperAdapter.add, giving 16 cells after
                    // the notify below.
                    if (currentPage <= 1 || wallPaperAdapter == null) {
                        wallpaperObjectList.add(obj);
                    } else {
                        wallPaperAdapter.add(obj);
                    }

                }

                if (currentPage > 1 && wallPaperAdapter != null) {
                    wallPaperAdapter.notifyDataSetChanged();
                } else {
                    wallPaperAdapter = new WallPaperAdapter(context, wallpaperObjectList);
                    recyclerView.setAdapter(wallPaperAdapter);
                }
            } catch (Exception e) {
                showToastMessage("Error on parse json: " + e.getMessage());
                MessageBox.show(context, null, e.getMessage().toString());
            }
        }

    }

    /**
     * Builds the category row from the response's "category" array, with a tap handler that
     * changes categoryID and reloads page 1. If the key is absent, nothing changes.
     */
    private void loadCategory(String json) {

        try {
            if (json == null || !new JSONObject(json).has("category")) {
                return;
            }

            RecyclerView recycleViewHorizontal = view.findViewById(R.id.recycleViewHorizontal);
            recycleViewHorizontal.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            List<Category> categories = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("category");

            // A leading "All" entry with id "-1", selected while no category is picked. The whole
            // row is rebuilt on every successful response, with the category in use selected.
            categories.add(new Category("-1", "All", "3", categoryID.equals("0") || categoryID.equals("-1")));

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String id = object.getString("id");
                String category = object.getString("category");
                String content_type = object.getString("content_type");
                // An entry is marked selected when its id matches categoryID, so after a tapped
                // category reloads successfully, the redrawn row highlights it.
                Category obj = new Category(id, category, content_type, id.equals(categoryID));

                categories.add(obj);
            }
            CategoryAdapter categoryAdapter = new CategoryAdapter(context, categories);


            recycleViewHorizontal.setAdapter(categoryAdapter);
            categoryAdapter.setOnCategoryClickListner(new CategoryAdapter.OnCategoryClickListner() {
                @Override
                public void onCategoryClick(Category obj) {
                    // Choosing All stores "-1", which the All entry treats as selected. The page-1
                    // request then replaces the grid, and its response redraws this row.
                    categoryID = obj.getId();
                    loadJson(ConfigApp.getServerRoot() + "json/products?type=" + ConfigApp.WALLPAPER_ID, 1);
                }
            });

        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }


    //loading big loading to show to screen
    private void showLoading() {
        // The swipe-refresh spinner doubles as the large indicator for first-page loads, even when
        // the user did not pull.
        swipeRefreshLayout.setRefreshing(true);

    }

    private void closeLoading() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showLoadingFooter() {
        relativeLayoutLoading.setVisibility(View.VISIBLE);
    }


    private void closeFooterLoading() {
        relativeLayoutLoading.setVisibility(View.GONE);
    }

    private void showNetWorkError() {
        relativeLayoutNetWorkError.setVisibility(View.VISIBLE);
    }

    private void closeNetworkError() {
        relativeLayoutNetWorkError.setVisibility(View.GONE);
    }


    /**
     * this method will call when all the item of list is displayed
     * and loading next page
     */
    private void loadMore() {

        // Requests nothing while a load is pending, or after an empty page or an error has ended
        // paging.
        if (isLoading || stopLoadingMore) {
            return;//not load when it already loading.
        }

        // currentPage 4 requests page 5. Because currentPage moves only on success, a failed page
        // 5 is repeated through the retry button, which uses pageNumberForRetry.
        loadJson(ConfigApp.getServerRoot() + "json/products?type=" + ConfigApp.WALLPAPER_ID, currentPage + 1);


    }

    /**
     * add body scroll change event for detached Recycleview from Scrollbar
     */
    private void loadRecycleViewEvents() {
        // Without this view in the layout, scrolling never triggers a next-page load.
        NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollViewPost);
        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // on scroll change we are checking when users scroll as bottom.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        loadMore();
                    }
                }
            });
        }
    }


    //show toast massage

    private void showToastMessage(String message) {

        // The previous toast is cancelled so that the latest message replaces it at once rather
        // than queueing behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

}
