/*
 * Shows a paged list of news products fetched as JSON from the server, with a bar of category
 * filters above it. onCreateView first draws the page-1 JSON cached in preferences and then
 * requests page 1; later pages come from loadMore when the scroll view reaches its bottom.
 * loadJson records each request for retry and sets isLoading. Its response handler sets
 * currentPage before calling parseJson, which reads currentPage to choose between replacing the
 * list with a new adapter and appending to the current one. stopLoadingMore blocks paging after an
 * empty page or a network error, until a new response or a retry clears it.
 */
package com.lorrevel.et_entertainment.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.lorrevel.et_entertainment.adapters.NewsAdapter;
import com.lorrevel.et_entertainment.dialogs.MessageBox;
import com.lorrevel.et_entertainment.oblects.Category;
import com.lorrevel.et_entertainment.oblects.NewsObject;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* fragment that handle news
* */
public class NewsFragment extends Fragment {

    private View view;
    /**
     * Backing list for a page-1 adapter: parseJson fills it and a new NewsAdapter wraps it, while
     * later pages go through the adapter's add.
     */
    private List<NewsObject> newsObjectList;
    Context context;
    private RecyclerView recyclerView;
    NewsAdapter newsAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds only the most recent request, which is the one onDestroyView cancels.
     */
    JsonObjectRequest request;
    // define loading footer layout
    RelativeLayout relativeLayoutLoading;

    /**
     * True from the moment a request is queued until its response or error arrives; loadMore does
     * nothing in the meantime.
     */
    private boolean isLoading = false;
    private boolean stopLoadingMore = false;
    /**
     * Base URL and page of the last loadJson call, stored without the page and category
     * parameters, so a retry rebuilds them with the current categoryID.
     */
    String urlForRetry = null;
    int pageNumberForRetry = 0;

    // network error layout
    RelativeLayout relativeLayoutNetWorkError;

    /**
     * "0" means no category has been picked yet. It is sent as cat_id and, like the "-1" of the
     * "All" entry, marks "All" as selected.
     */
    private String categoryID = "0";

    /**
     * Last page that loaded successfully; it starts at 1 so the cached JSON parsed in onCreateView
     * is treated as a first page.
     */
    private int currentPage = 1;

    // toast
    Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news, container, false);

        context = getContext();
        recyclerView = view.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        newsObjectList = new ArrayList<>();

        initializeView();

        // to load cached json value
        if (AppPreference.getStringPreference(context, AppPreference.NEWS_JSON, null) != null) {
            parseJson(AppPreference.getStringPreference(context, AppPreference.NEWS_JSON, null));
        }
        // to request json from server
        loadJson(ConfigApp.getServerRoot() + "json/products?type=" + ConfigApp.NEWS_ID, 1);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, keeping the category that is currently selected.
                loadJson(ConfigApp.getServerRoot() + "json/products?type=" + ConfigApp.NEWS_ID, 1);
                // Emptied right away; the page-1 response then refills it and builds a new adapter
                // over it.
                newsObjectList.clear();
            }
        });

        loadRecycleViewEvents();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The answer of a request still in flight is dropped with the view; onCreateView loads
        // again.
        if (request != null) {
            request.cancel();
        }
        super.onDestroyView();
    }

    /*
   To initialize view
    */
    private void initializeView() {
        try {
            relativeLayoutLoading = view.findViewById(R.id.relativeLayoutLoadingFooter);
            relativeLayoutNetWorkError = view.findViewById(R.id.relativeLayoutNetworkError);

            TextView textViewLoading = relativeLayoutLoading.findViewById(R.id.textViewLoadingFooter);
            textViewLoading.setText("Loading...");

            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            // The three colours the pull-to-refresh spinner cycles through.
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#126DDC"),
                    Color.parseColor("#F40B0B"),
                    Color.parseColor("#03A464")
            );

            // Keeps the recycler from scrolling by itself; paging instead watches the
            // NestedScrollView in loadRecycleViewEvents.
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);

            view.findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the stop set by the network error, then repeats the failed request
                    // with the same base URL and page.
                    stopLoadingMore = false;
                    loadJson(urlForRetry, pageNumberForRetry);
                }
            });
        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }

    /*
  To load json
   */
    private void loadJson(String url, final int pageNumber) {
        try {
            // Saved before the parameters are appended below, so urlForRetry stays a base URL.
            urlForRetry = url;
            pageNumberForRetry = pageNumber;

            // The footer is shown for every page, and page 1 also starts the swipe spinner; the
            // response or error handler hides both.
            showLoadingFooter();
            closeNetworkError();

            if (pageNumber == 1) {
                showLoading();
            } else {
                showLoadingFooter();
            }

            isLoading = true;

            // start request here
            url += "&p=" + pageNumber + "&cat_id=" + categoryID;
            request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // Only first pages are cached, and onCreateView reads this value back the next
                    // time the view is created.
                    if (pageNumber == 1) {
                        stopLoadingMore = false;
                        AppPreference.setStringPreference(context, AppPreference.NEWS_JSON, response.toString());
                    }

                    closeLoading();
                    closeFooterLoading();

                    // Set before parseJson, which reads it to decide between replacing the list
                    // and appending to it.
                    currentPage = pageNumber;

                    // Cleared for every successful page; an empty page sets it again inside
                    // parseJson.
                    stopLoadingMore = false;

                    parseJson(response.toString());
                    // The category bar is rebuilt from each network response, later pages
                    // included, but never from the cached JSON.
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
                    // Stops scroll paging until the retry button or another successful load clears
                    // it.
                    stopLoadingMore = true;
                }
            });

            // add request to queue
            AppSingleton.getInstance(context).addToRequestQueue(request, ConfigApp.REQUEST_TAG);
        } catch (Exception ignored) {

        }
    }

    /*
    To parse json code
     */
    private void parseJson(String json) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("products");

                // return if json array is empty
                if (jsonArray.length() == 0) {
                    // The empty page ends scroll paging. An empty first page (a category with
                    // nothing in it) also empties the list.
                    if (currentPage == 1 && newsAdapter != null) {
                        newsObjectList.clear();
                        newsAdapter.notifyDataSetChanged();
                    }
                    stopLoadingMore = true;
                    showToastMessage(context.getString(R.string.no_more_news));
                    return;
                }

                // remove all previous data from list
                if (currentPage == 1 && newsObjectList != null)
                    newsObjectList.clear();


                // iterate json array
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every key read below must be present with the right type. Otherwise
                    // getString or getInt throws and the whole page falls to the catch.
                    JSONObject single_object = jsonArray.getJSONObject(i);

                    // get detail from objects
                    String id = single_object.getString("id");
                    String title = single_object.getString("title");
                    String description = single_object.getString("description");
                    String thumbnail = single_object.getString("thumbnail");
                    String imgSrc = single_object.getString("img_src");
                    String videoId = single_object.getString("video_id");
                    String preview = single_object.getString("preview");
                    int imageWidth = single_object.getInt("image_width");
                    int imageHeight = single_object.getInt("image_height");
                    int productType = single_object.getInt("product_type");
                    // A "free" value of 1 marks the item as free; any other number counts as not
                    // free.
                    boolean isFree = single_object.getInt("free") == 1;
                    int amount = single_object.getInt("amount");
                    String ringtonePath = single_object.getString("ringtone_path");

                    // create news object
                    NewsObject newsObject = new NewsObject(id, title, description, thumbnail, imgSrc, videoId, preview, isFree, amount, imageWidth, imageHeight);

                    // Later pages are appended through the adapter. Page 1, or any page while no
                    // adapter exists yet, goes into newsObjectList.
                    if (currentPage > 1 && newsAdapter != null) {
                        newsAdapter.add(newsObject);
                    } else {
                        newsObjectList.add(newsObject);
                    }

                }

                if (currentPage > 1 && newsAdapter != null) {
                    newsAdapter.notifyDataSetChanged();
                } else {
                    // Page 1, or a later page that arrives with no adapter yet, gets a fresh
                    // adapter over the refilled list, replacing the one set before.
                    newsAdapter = new NewsAdapter(context, newsObjectList);
                    recyclerView.setAdapter(newsAdapter);
                }
            } catch (Exception e) {
                // A parse failure is shown both as a toast and as a message box.
                showToastMessage("Error on parse json: " + e.getMessage());
                MessageBox.show(context, null, e.getMessage().toString());
            }
        }
    }

    /*
    To load categories
     */
    private void loadCategory(String json) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A response without a "category" array leaves the category bar as it was.
                if (!jsonObject.has("category")) return;

                // Local recycler for the category bar, separate from the news list field that has
                // the same name.
                RecyclerView recyclerView = view.findViewById(R.id.recycleViewHorizontal);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                List<Category> categoryList = new ArrayList<>();

                JSONArray jsonArray = jsonObject.getJSONArray("category");

                // to add all category, selected while no category is picked
                categoryList.add(new Category("-1", "All", "3", categoryID.equals("0") || categoryID.equals("-1")));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject single_object = jsonArray.getJSONObject(i);

                    // get detail from objects
                    String id = single_object.getString("id");
                    String category = single_object.getString("category");
                    String content_type = single_object.getString("content_type");

                    // A category is marked selected only when its id equals the current
                    // categoryID.
                    categoryList.add(new Category(id, category, content_type, id.equals(categoryID)));
                }

                CategoryAdapter categoryAdapter = new CategoryAdapter(context, categoryList);
                recyclerView.setAdapter(categoryAdapter);

                categoryAdapter.setOnCategoryClickListner(new CategoryAdapter.OnCategoryClickListner() {
                    @Override
                    public void onCategoryClick(Category category) {
                        // The new category applies to this page-1 request and to every later page,
                        // retry and refresh, since loadJson appends categoryID each time.
                        categoryID = category.getId();
                        loadJson(ConfigApp.getServerRoot() + "json/products?type=" + ConfigApp.NEWS_ID, 1);
                    }
                });

            } catch (Exception e) {
                showToastMessage(e.getMessage());
            }
        }
    }

    /*
    To show loading layout
     */
    private void showLoading() {
        // Used only for page 1; later pages show the footer instead.
        swipeRefreshLayout.setRefreshing(true);
    }

    /*
   To close loading layout
    */
    private void closeLoading() {
        swipeRefreshLayout.setRefreshing(false);
    }


    /*
     To show loading footer
      */
    private void showLoadingFooter() {
        relativeLayoutLoading.setVisibility(View.VISIBLE);
    }

    /*
     To close loading footer
      */
    private void closeFooterLoading() {
        relativeLayoutLoading.setVisibility(View.GONE);
    }

    /*
    To show network error layout
     */
    private void showNetWorkError() {
        relativeLayoutNetWorkError.setVisibility(View.VISIBLE);
    }

    /*
    To close network error layout
     */
    private void closeNetworkError() {
        relativeLayoutNetWorkError.setVisibility(View.GONE);
    }

    /*
     load more json
     */
    private void loadMore() {
        // Together these guards prevent a second request while one is pending, and stop paging
        // after an empty page or a network error.
        if (!isLoading && !stopLoadingMore) {
            loadJson(ConfigApp.getServerRoot() + "json/products?type=" + ConfigApp.NEWS_ID, currentPage + 1);
        }
    }

    // load more on scroll event
    private void loadRecycleViewEvents() {
        // load more on nested scroll view
        NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollViewPost);
        // The listener is attached only if the layout contains this scroll view; without it,
        // scrolling never requests more pages.
        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Fires only when the scroll lands exactly at the bottom. For example, with a
                    // child 3000 px tall in a 1200 px view, it fires at scrollY 1800.
                    if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                        loadMore();
                    }
                }
            });
        }
    }

    /*
    To show toast message
     */
    private void showToastMessage(String message) {
        // The previous toast is cancelled so that a new message replaces the one showing.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
