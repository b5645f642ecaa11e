/*
 * Binds news items to RecyclerView rows and puts saving and opening them behind payment. Each bind
 * picks the preview or the full description, chooses an image source from the small icon path or
 * the video ID by their lengths, and shows a price or a free label. The save icon and the row tap
 * both check isFree or PaymentUtil.isPaid, and otherwise open a PaymentDialog whose completion
 * runs the same action. Saving inserts a ProductsObj into DownloadsDatabase; tapping opens either
 * the video player or the detail screen.
 */
package com.lorrevel.et_entertainment.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.activities.NewsDetailActivity;
import com.lorrevel.et_entertainment.activities.YoututbeVideoPlayerActivity;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.dialogs.MessageBox;
import com.lorrevel.et_entertainment.dialogs.PaymentDialog;
import com.lorrevel.et_entertainment.oblects.NewsObject;
import com.lorrevel.et_entertainment.util.AppPreference;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.DrawableUtil;
import com.lorrevel.et_entertainment.util.ImageUtil;
import com.lorrevel.et_entertainment.util.PaymentUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.CustomViewHolder> {
    /**
     * Held by reference; add appends to it directly.
     */
    private List<NewsObject> newsObjectList;
    private Context mContext;
    /**
     * The most recent toast, kept so showToastMessage can cancel it before showing another.
     */
    Toast toast;

    public NewsAdapter(Context context, List<NewsObject> newsObjectList) {
        this.mContext = context;
        this.newsObjectList = newsObjectList;
    }

    /**
     * Appends without notifying the adapter, so the caller must notify it for the new row to be
     * drawn.
     */
    public void add(NewsObject newsObject) {
        newsObjectList.add(newsObject);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false lets the row's XML layout params be
        // applied without adding the view yet.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_raw_news, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int position) {
        final NewsObject newsObject = newsObjectList.get(position);
        customViewHolder.textViewTitle.setText(Html.fromHtml(newsObject.getTitle()));
        // Stays empty when no image should be loaded for this row.
        String imgSrc = "";
        // A preview longer than 5 characters is shown; otherwise the full description is used.
        // getNewsPreview must not return null, since length() is called on it directly.
        if (newsObject.getNewsPreview().length() > 5) {
            customViewHolder.textViewDescription.setText(newsObject.getNewsPreview());
        } else {
            customViewHolder.textViewDescription.setText(newsObject.getDescription());
        }

        // Image choice by length: when both the small icon path and the video ID are under 5
        // characters, the image area is hidden. With no icon but an ID longer than 5, for example
        // an 11-character ID, a thumbnail URL on the video image host is built from the ID. Any
        // icon path longer than 5 is appended to the server file root.
        if (newsObject.getSmallIconPath().length() < 5 && newsObject.getVideoID().length() < 5) {
            imgSrc = "";
            customViewHolder.relativeLayoutNewsImageContainer.setVisibility(View.GONE);
        } else if (newsObject.getSmallIconPath().length() < 5 && newsObject.getVideoID().length() > 5) {
            imgSrc = "https://i.ytimg.com/vi/" + newsObject.getVideoID() + "/hqdefault.jpg";
            customViewHolder.relativeLayoutNewsImageContainer.setVisibility(View.VISIBLE);
        } else if (newsObject.getSmallIconPath().length() > 5) {
            imgSrc = ConfigApp.getServerFileRoot() + newsObject.getSmallIconPath();
            customViewHolder.relativeLayoutNewsImageContainer.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(imgSrc)) {
            // The placeholder and the error drawable both come from DrawableUtil, sized from the
            // item's stated image width and height.
            Picasso.with(mContext).load(imgSrc).error(DrawableUtil.getPlaceholder(newsObject.getImageWidth(), newsObject.getImageHeight())).placeholder(DrawableUtil.getPlaceholder(newsObject.getImageWidth(), newsObject.getImageHeight())).into(customViewHolder.imageView);
        }
        try {
            // Caps the image height at two thirds of the screen width; any exception thrown here
            // is ignored.
            customViewHolder.imageView.setMaxHeight(getTwoThirdsScreenWidth());
        } catch (Exception e) {
        }
        // Shows the play overlay whenever the video ID is longer than 5 characters, even when a
        // small icon image is shown instead of the thumbnail.
        if (isVideo(newsObject.getVideoID())) {
            customViewHolder.imageViewPlayButton.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.imageViewPlayButton.setVisibility(View.GONE);
        }
        // Paid items show the amount followed directly by the currency text from PaymentUtil, with
        // no separator between them.
        if (newsObject.isFree())
            customViewHolder.textViewPrice.setText(mContext.getString(R.string.free));
        else
            customViewHolder.textViewPrice.setText(newsObject.getAmount() + PaymentUtil.getCurrency(mContext));

        customViewHolder.imageViewSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free or already paid items are saved at once; for any other item the same save
                // steps run only after PaymentDialog reports completion.
                if (newsObject.isFree() || PaymentUtil.isPaid(mContext, newsObject.getId())) {
                    try {
                        String imagePath = "";
                        // ImageUtil.save receives the row's ImageView and a name built from the ID
                        // and the title, so ID 12 and title Gala give news_12_Gala. Its return
                        // value becomes the stored image path; items without an icon path store an
                        // empty path.
                        if (newsObject.getSmallIconPath().length() > 5) {
                            imagePath = ImageUtil.save(mContext, "news_" + newsObject.getId() + "_" + newsObject.getTitle(), customViewHolder.imageView);
                        } else {
                            imagePath = "";
                        }

                        // The fifth argument is left empty, ConfigApp.NEWS_ID marks the item type,
                        // and the video ID is stored with the record.
                        ProductsObj productsObj = new ProductsObj(newsObject.getId(), newsObject.getTitle(), newsObject.getDescription(), imagePath, "", ConfigApp.NEWS_ID, newsObject.getVideoID());
                        DownloadsDatabase database = new DownloadsDatabase(mContext);
                        database.insert(productsObj);
                        showToastMessage(mContext.getString(R.string.news_saved));
                    } catch (Exception e) {
                        showToastMessage(e.getMessage());
                    }

                } else {
                    // onPaymentCompleted repeats the save steps. A failed payment shows the error
                    // text in a MessageBox and saves nothing.
                    new PaymentDialog(mContext, newsObject.getAmount(), new PaymentDialog.PaymentListener() {
                        @Override
                        public void onPaymentCompleted() {

                            try {
                                String imagePath = "";
                                if (newsObject.getSmallIconPath().length() > 5) {
                                    imagePath = ImageUtil.save(mContext, "news_" + newsObject.getId() + "_" + newsObject.getTitle(), customViewHolder.imageView);
                                } else {
                                    imagePath = "";
                                }
                                ProductsObj productsObj = new ProductsObj(newsObject.getId(), newsObject.getTitle(), newsObject.getDescription(), imagePath, "", ConfigApp.NEWS_ID, newsObject.getVideoID());
                                DownloadsDatabase database = new DownloadsDatabase(mContext);
                                database.insert(productsObj);
                                showToastMessage(mContext.getString(R.string.news_saved));
                            } catch (Exception e) {
                                showToastMessage(e.getMessage());
                            }
                        }

                        @Override
                        public void onPaymentFailed(String errors) {
                            MessageBox.show(mContext, null, errors);
                        }
                    });
                }
            }
        });

        customViewHolder.linearLayoutNewsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the anonymous payment listener below can start the same
                // intent.
                final Intent intent;
                // Video items open the player with only the ID, video ID, title and description.
                // All other items open the detail screen with media paths, price, free flag, image
                // size and is_offline set to false.
                if (isVideo(newsObject.getVideoID())) {
                    intent = new Intent(mContext, YoututbeVideoPlayerActivity.class);
                    intent.putExtra("id", newsObject.getId());
                    intent.putExtra("video_id", newsObject.getVideoID());
                    intent.putExtra("title", newsObject.getTitle());
                    intent.putExtra("description", newsObject.getDescription());
                } else {
                    intent = new Intent(mContext, NewsDetailActivity.class);
                    intent.putExtra("id", newsObject.getId());
                    intent.putExtra("title", newsObject.getTitle());
                    intent.putExtra("description", newsObject.getDescription());
                    // ringtone_path and img_src both carry the medium icon path.
                    intent.putExtra("ringtone_path", newsObject.getMediumIconPath());
                    intent.putExtra("thumbnail", newsObject.getSmallIconPath());
                    intent.putExtra("img_src", newsObject.getMediumIconPath());
                    intent.putExtra("type", ConfigApp.NEWS_ID);
                    intent.putExtra("is_free", newsObject.isFree());
                    intent.putExtra("price", newsObject.getAmount());
                    intent.putExtra("image_width", newsObject.getImageWidth());
                    intent.putExtra("image_height", newsObject.getImageHeight());
                    intent.putExtra("is_offline", false);
                }
                // Opening is gated like saving: free or paid items open directly, and other items
                // open only after payment.
                if (newsObject.isFree() || PaymentUtil.isPaid(mContext, newsObject.getId())) {
                    startActivity(intent);
                } else {
                    new PaymentDialog(mContext, newsObject.getAmount(), new PaymentDialog.PaymentListener() {
                        @Override
                        public void onPaymentCompleted() {
                            // Stores true under the key that PaymentUtil.getPaymentID builds from
                            // the news ID, then opens the screen.
                            AppPreference.setBooleanPreference(mContext, PaymentUtil.getPaymentID(newsObject.getId()), true);
                            startActivity(intent);
                        }

                        @Override
                        public void onPaymentFailed(String errors) {
                            MessageBox.show(mContext, null, errors);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts activities from the adapter's stored context, which the anonymous listeners share.
     */
    private void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null != newsObjectList ? newsObjectList.size() : 0;
    }

    /**
     * Looks up the row's views by ID once per inflated layout. The root's listener is empty, so
     * the save-icon and news-root handlers set in onBindViewHolder do the work.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewDescription;
        protected ImageView imageViewPlayButton;
        protected RelativeLayout relativeLayoutNewsImageContainer;
        protected TextView textViewPrice;
        protected LinearLayout linearLayoutNewsRoot;
        protected ImageView imageViewSaveButton;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageViewNews);
            this.textViewTitle = view.findViewById(R.id.textViewTitle);
            this.textViewDescription = view.findViewById(R.id.textViewBody);
            this.imageViewPlayButton = view.findViewById(R.id.imageViewVideoPlayButton);
            this.relativeLayoutNewsImageContainer = view.findViewById(R.id.relativeLayoutNewsImageContainer);
            this.textViewPrice = view.findViewById(R.id.textViewProductPrice);
            this.linearLayoutNewsRoot = view.findViewById(R.id.linearLayoutNewsRoot);
            this.imageViewSaveButton = view.findViewById(R.id.imageViewSaveButton);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Same calculation as in the downloads adapter: a display 1440 px wide gives 2880 / 3 = 960.
     */
    public static int getTwoThirdsScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 3;
    }

    /**
     * Treats any ID longer than 5 characters as a video. An empty ID is not one, and a null ID
     * throws.
     */
    private boolean isVideo(String videoID) {
        return (videoID.length() > 5);
    }

    /**
     * Cancelling the previous toast first means rapid messages replace each other instead of
     * queueing one after another.
     */
    private void showToastMessage(String toastMessage) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG);
        toast.show();
    }
}
