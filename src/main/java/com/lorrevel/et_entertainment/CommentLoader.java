/*
 * Loads one post's comments page by page into a RecyclerView and posts new comments, all through
 * the shared Volley queue. The constructor wires the widgets and fetches page 1. Swipe-to-refresh
 * reloads page 1, the retry button repeats the last request, and reaching the bottom of the
 * enclosing NestedScrollView asks for currentPage + 1. The shared flags isLoading and
 * stopLoadingMore gate loadMore, so only one page request runs at a time and paging halts after a
 * short or empty page or a network error. Before a comment is posted, the sender's name is fetched
 * through AppPreference.
 */
package com.lorrevel.et_entertainment;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lorrevel.et_entertainment.adapters.CommentAdapter;
import com.lorrevel.et_entertainment.adapters.DownloadsRingtoneAdapter;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.dialogs.MessageBox;
import com.lorrevel.et_entertainment.oblects.CommentObject;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentLoader {
    CommentAdapter commentAdapter;
    private Context context;
    private View view;
    private String id;
    private RecyclerView recyclerView;
    private List<CommentObject> commentObjectList;
    private DownloadsRingtoneAdapter adapter;
    RelativeLayout relativeLayoutLoading;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from queuing a page request until either Volley callback runs; loadMore does nothing
     * while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set by a network error or a short or empty page; it blocks loadMore until a page-1 response
     * or the retry button clears it.
     */
    private boolean stopLoadingMore = false;
    RelativeLayout relativeLayoutNetWorkError;
    /**
     * The base URL and page of the most recent loadJson call, so retry repeats exactly that
     * request, even one that failed.
     */
    String urlForRetry = null;
    int pageNumberForRetry = 0;
    /**
     * The last page that loaded successfully; parseJson reads it to choose between clearing and
     * appending.
     */
    private int currentPage = 1;
    private  EditText editTextComment;
    private  ImageView imageViewCommentSenderBtn;
    private  RelativeLayout relativeLayoutCommentBar;
    /**
     * Replaced by the stored name before each send, and sent as the name_ form field.
     */
    private String userName = "Anonymous";
    /**
     * Form field names of the POST made by sendComment.
     */
    public static final String KEY_POST_ID = "pid";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_NAME = "name_";
    public static final String KEY_COUNTRY = "country";
    /**
     * The toast currently shown, kept so the next message can cancel it.
     */
    Toast toast;

    public CommentLoader(Context context, View view, String id) {
        this.context = context;
        this.view = view;
        this.id = id;
        initializeView();
    }

    private void initializeView() {
        try {

            relativeLayoutCommentBar = view.findViewById(R.id.relativeLayoutCommentBarContainer);
            editTextComment = view.findViewById(R.id.editTextComment);
            imageViewCommentSenderBtn = view.findViewById(R.id.imageViewSendComment);
            // sendComment runs inside the name callback, so userName is already set when the
            // request's getParams reads it.
            imageViewCommentSenderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreference.loadName(context, new AppPreference.OnNameListener() {
                        @Override
                        public void onGetName(String name, String phoneNumber) {
                            userName = name;
                            sendComment();
                            hideSoftKeyboard(editTextComment);
                        }
                    });

                }
            });
            recyclerView = view.findViewById(R.id.recycleView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            commentObjectList = new ArrayList<>();
            relativeLayoutLoading = view.findViewById(R.id.relativeLayoutLoadingFooter);
            relativeLayoutNetWorkError = view.findViewById(R.id.relativeLayoutNetworkError);
            TextView textViewLoadingFooter = relativeLayoutLoading.findViewById(R.id.textViewLoadingFooter);
            textViewLoadingFooter.setText("Loading...");
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeColors(
                    Color.parseColor("#126DDC"),
                    Color.parseColor("#F40B0B"),
                    Color.parseColor("#03A464"));
            // Turns off the RecyclerView's own nested scrolling so the outer NestedScrollView
            // scrolls the page; that view's listener is what drives paging.
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);

            view.findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the stop flag set by the error callback, then repeats the saved
                    // request.
                    stopLoadingMore = false;
                    loadJson(urlForRetry, pageNumberForRetry);
                }
            });

            // loadJson appends the page, so for post id 42 this fetches ...json/comment?id=42&p=1.
            loadJson(ConfigApp.getServerRoot() + "json/comment?id=" + id, 1);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh always restarts at page 1, and parseJson then clears the old rows.
                    loadJson(ConfigApp.getServerRoot() + "json/comment?id=" + id, 1);
                }
            });

            loadRecycleViewEvents();

        } catch (Exception ex) {
            // Any failure while wiring the view is shown both as a toast and as a dialog.
            showToastMessage(ex.getMessage());
            MessageBox.show(context, null, ex.getMessage());
        }
    }

    private void loadJson(final String url, final int pageNumber) {
        try {
            // Saved before anything can fail, so the retry button has something to repeat.
            urlForRetry = url;
            pageNumberForRetry = pageNumber;
            showLoadingFooter();
            closeNetworkError();
            if (pageNumber == 1)
                showLoading();
            else
                showLoadingFooter();
            // Set before the request is queued and cleared in both callbacks; scroll events
            // arriving in between are ignored by loadMore.
            isLoading = true;

            String param = "&p=" + pageNumber;
            String finalUrl = url + param;
            JsonObjectRequest objectRequest = new JsonObjectRequest(finalUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (pageNumber == 1)
                                stopLoadingMore = false;
                            closeLoading();
                            closeFooterLoading();
                            // Must be set before parseJson, which reads currentPage to decide
                            // between replacing and appending rows; a failed request leaves it
                            // unchanged.
                            currentPage = pageNumber;
                            stopLoadingMore = false;
                            parseJson(response.toString());
                            isLoading = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    closeLoading();
                    closeFooterLoading();
                    isLoading = false;
                    showNetWorkError();
                    // Stops further scroll-triggered loads until the user presses retry.
                    stopLoadingMore = true;
                }
            });
            AppSingleton.getInstance(context).addToRequestQueue(objectRequest, ConfigApp.REQUEST_TAG);
        } catch (Exception ex) {

        }
    }

    private void parseJson(String json) {
        if (json != null) {
            try {
                // Worked case: max_row 20 with 7 rows returned means pages stop; a missing status
                // block gives 0, so any non-empty page also stops paging.
                int maxRow = getMaxRow(json);
                 JSONArray jsonArray = new JSONObject(json).getJSONArray("comment");

                 if (maxRow != jsonArray.length()){
                     stopLoadingMore = true;
                     view.findViewById(R.id.textViewNoMore).setVisibility(View.VISIBLE);
                 }

                // An empty page stops paging as well, which also covers the case where max_row is
                // 0 and no rows come back.
                if (jsonArray.length() == 0) {
                    stopLoadingMore = true;
                    view.findViewById(R.id.textViewNoMore).setVisibility(View.VISIBLE);
                }
                // Page 1 replaces the existing list. Later pages append to it.
                if (currentPage == 1 && commentObjectList != null)
                    commentObjectList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // getString throws on a missing key; the catch below then drops the rest of
                    // the page, but rows already added stay in the list.
                    String id = obj.getString("id");
                    String name = obj.getString("user_name");
                    String commentBody = obj.getString("comment_body");
                    String date = obj.getString("created_at");

                    // this.id is the post id; the local id shadows it and holds the comment's own
                    // id.
                    CommentObject commentObject = new CommentObject(id, this.id, name, commentBody, date);
                    // Appended to the list the adapter wraps; the adapter's add() puts a row on
                    // top, which is for a newly posted comment.
                    commentObjectList.add(commentObject);
                }
                // Later pages only refresh the existing adapter. Page 1, or a first load with no
                // adapter yet, builds a new adapter over the same list.
                if (currentPage > 1 && commentAdapter != null)
                    commentAdapter.notifyDataSetChanged();
                else {
                    commentAdapter = new CommentAdapter(context, commentObjectList);
                    recyclerView.setAdapter(commentAdapter);
                }
            } catch (Exception ex) {
                // Parse failures are reported through a toast and a dialog.
                showToastMessage("Error on parse json: " + ex.getMessage());
                MessageBox.show(context, null, ex.getMessage().toString());
            }
        }
    }

    private void showLoading() {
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

    private void loadMore() {
        if (!isLoading) {
            // Both flags must be clear, so one request runs at a time and paging stops once the
            // end is reached or an error occurs.
            if (!stopLoadingMore) {
                int nextPage = currentPage + 1;
                loadJson(ConfigApp.getServerRoot() + "json/comment?id=" + id, nextPage);
            }
        }
    }

    private void loadRecycleViewEvents() {
        // Load the next page when scrolled to the bottom
        NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollViewPost);
        // Without this scroll view in the layout, only page 1 is ever loaded.
        if (nestedScrollView != null)
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Fires only at exactly the bottom: with content 3000 px tall and a 1200 px
                    // viewport, scrollY must be 1800. It reads the first child, which is the whole
                    // content of a NestedScrollView.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        loadMore();
                    }
                }
            });
    }

    /**
     * Points the RecyclerView at downloaded ringtone rows from DownloadsDatabase; an empty result
     * leaves whatever adapter was set before.
     */
    private void loadRingtone() {
        try {
            recyclerView = view.findViewById(R.id.recycleView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            DownloadsDatabase db = new DownloadsDatabase(context);
            List<ProductsObj> productsList = db.getRows(ConfigApp.RINGTONE_ID);

            if (productsList.size() > 0) {
                adapter = new DownloadsRingtoneAdapter(context, productsList, new DownloadsRingtoneAdapter.DataSetChangeListener() {
                    @Override
                    public void onDataSetChange() {

                    }
                });
                recyclerView.setAdapter(adapter);
            }

        } catch (Exception e) {
            showToastMessage(e.getMessage());
        }
    }

     private void sendComment() {
        try {
            // Blank or whitespace-only input shows a prompt and sends nothing.
            if (editTextComment.getText().toString().trim().length() == 0) {
                MessageBox.show(context,null,context.getString(R.string.write_your_comment));
                return;
            }

            // The bar stays hidden while the request is in flight, so it can't be sent twice; both
            // callbacks show it again.
            hideCommentBar();
            showToastMessage(context.getString(R.string.sending_comment));
            String URL = ConfigApp.getServerRoot() + "Comment/save";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            showToastMessage(context.getString(R.string.comment_sent_successfully));
                            showCommentBar();
                            playSuccess();
                            if (commentAdapter != null) {
                                // Adds a local row with placeholder id "1" and date "Now", and
                                // only once a page has created the adapter. It reads the text
                                // field, so it must run before the clear below.
                                commentAdapter.add(new CommentObject("1", id, userName, editTextComment.getText().toString(), "Now")); // String id, String postId, String userName, String comment, String date
                                commentAdapter.notifyDataSetChanged();
                            }
                            editTextComment.getText().clear();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            showCommentBar();
                            showToastMessage(context.getString(R.string.unable_to_send_your_comment));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    String comment = editTextComment.getText().toString().trim();
                    params.put(KEY_COMMENT, comment);
                    params.put(KEY_COUNTRY, UserInfo.getCountryCode(context));
                    params.put(KEY_POST_ID, id);
                    params.put(KEY_NAME, userName);
                    return params;
                }
            };

            // The shared queue, so sending starts no new dispatcher threads.
            AppSingleton.getInstance(context).addToRequestQueue(stringRequest, ConfigApp.REQUEST_TAG);
        } catch (Exception ex) {
            showToastMessage(ex.getMessage());
        }
    }

    private void showCommentBar() {
        relativeLayoutCommentBar.setVisibility(View.VISIBLE);
    }

    private void hideCommentBar() {
        relativeLayoutCommentBar.setVisibility(View.GONE);
    }

     private void playSuccess(){
         try {
             // MediaPlayer.create returns null on failure; the exception that follows is
             // swallowed, so a missing sound never blocks the send.
             MediaPlayer mp = MediaPlayer.create(context, R.raw.pop);
             mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                 @Override
                 public void onCompletion(MediaPlayer mediaPlayer) {
                     // Frees the player once the sound ends, so each send leaves no player behind.
                     mediaPlayer.release();
                 }
             });
             mp.start();
         } catch (Exception ex){

         }
    }

    private void showToastMessage(String message) {
        // Cancelling the previous toast makes a new message replace it at once instead of waiting
        // in line.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void hideSoftKeyboard(EditText input) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard by the field's window token; any failure is ignored.
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    private int getMaxRow(String json) {
        try {
             JSONObject obj = new JSONObject(json);
            // Expects {"status":[{"max_row":N}],...}; any missing piece, or bad JSON, returns 0.
            return obj.getJSONArray("status").getJSONObject(0).getInt("max_row");
        } catch (Exception ex) {
            return 0;
        }
    }
}
