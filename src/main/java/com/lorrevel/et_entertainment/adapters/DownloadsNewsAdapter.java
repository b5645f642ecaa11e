/*
 * Lists news items saved for offline use and lets the user open or delete them. The lengths of
 * each ProductsObj's image path and video ID decide the row's look: a local image file, a YouTube
 * thumbnail with a play button, or no image at all. Tapping opens the video player for video items
 * and the news detail screen otherwise. Deleting asks for confirmation, removes the saved files
 * and the database row, then updates the list and tells the DataSetChangeListener.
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

import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.activities.NewsDetailActivity;
import com.lorrevel.et_entertainment.activities.YoututbeVideoPlayerActivity;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.dialogs.MessageBox;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.FileUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DownloadsNewsAdapter
        extends RecyclerView.Adapter<DownloadsNewsAdapter.CustomViewHolder> {

    private Context mContext;
    private List<ProductsObj> productsObjList;
    /**
     * Supplied at construction and called after each successful delete.
     */
    private DataSetChangeListener dataSetChangeListener;

    public DownloadsNewsAdapter(Context mContext, List<ProductsObj> productsObjList
            , DataSetChangeListener dataSetChangeListener) {
        this.mContext = mContext;
        this.productsObjList = productsObjList;
        this.dataSetChangeListener = dataSetChangeListener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Inflating with the parent but without attaching keeps the layout's params while
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_raw_downloads_news, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        final ProductsObj productsObj = productsObjList.get(position);

        holder.textViewTitle.setText(Html.fromHtml(productsObj.getTitle()));
        holder.textViewDescription.setText(productsObj.getDescription());

        // Lengths act as presence tests: a value under 5 characters counts as absent and one over
        // 5 as present. Both absent hides the image container.
        if (productsObj.getImagePath().length() < 5 && productsObj.getVideoID().length() < 5) {
            // no image and no video, hide the image area
            holder.relativeLayoutContainer.setVisibility(View.GONE);

        }
        else if (productsObj.getImagePath().length() < 5 && productsObj.getVideoID().length()
                > 5) {
            // its youtube video

            String thumbnailUrl = "https://i.ytimg.com/vi/" + productsObj.getVideoID() +
                    "/hqdefault.jpg";

            // Example: an image path of 0 characters with a video ID of 8 characters lands here,
            // and the thumbnail is fetched from YouTube's image host by that ID. The container is
            // made visible again because a recycled holder may have had it hidden by the first
            // branch.
            holder.relativeLayoutContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                Picasso.with(mContext).load(thumbnailUrl).error(R.drawable.default_image)
                        .placeholder(R.drawable.default_image).into(holder.imageView);
            }
        }
        else if (productsObj.getImagePath().length() > 5) {

            // Any image path over 5 characters wins over a video ID, and the file is loaded from
            // local storage, not the network.
            holder.relativeLayoutContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(productsObj.getImagePath())) {
                Picasso.with(mContext).load(new File(productsObj.getImagePath()))
                        .error(R.drawable.default_image)
                        .placeholder(R.drawable.default_image).into(holder.imageView);
            }
        }

        try {
            // Caps the image height at two thirds of the screen width; any exception from this
            // call is swallowed so the row still binds.
            holder.imageView.setMaxHeight(getTwoThirdsScreenWidth());
        } catch (Exception e) {

        }

        // The position is captured at bind time; deleteRow refreshes the whole list afterwards, so
        // each row is rebound with its new position.
        holder.imageViewDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteRow runs only from onConfirmed, so nothing is removed unless the user
                // confirms.
                MessageBox.showConfirm(mContext, null,
                        mContext.getString(R.string.are_you_sure_delete)
                        , new MessageBox.ConfirmListener() {
                            @Override
                            public void onConfirmed() {
                                deleteRow(position);
                            }
                        });

            }
        });

        // The play overlay follows the same over-5-characters rule as the click handler below, so
        // the icon and the tap target agree.
        if (isVideo(productsObj.getVideoID())) {
            holder.imageViewPlayButton.setVisibility(View.VISIBLE);
        }
        else {
            holder.imageViewPlayButton.setVisibility(View.GONE);
        }

        holder.linearLayoutNewsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Video items go to the YouTube player with the video ID; others open the detail
                // screen.
                if (isVideo(productsObj.getVideoID())) {
                    Intent intent = new Intent(mContext, YoututbeVideoPlayerActivity.class);
                    intent.putExtra("id", productsObj.getId());
                    intent.putExtra("video_id", productsObj.getVideoID());
                    intent.putExtra("title", productsObj.getTitle());
                    intent.putExtra("description", productsObj.getDescription());
                    mContext.startActivity(intent);

                }
                else {

                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                    intent.putExtra("id", productsObj.getId());
                    intent.putExtra("title", productsObj.getTitle());
                    intent.putExtra("description", productsObj.getDescription());
                    // The one local image path is passed under three extra keys, together with the
                    // news type and is_offline set to true.
                    intent.putExtra("ringtone_path", productsObj.getImagePath());
                    intent.putExtra("thumbnail", productsObj.getImagePath());
                    intent.putExtra("img_src", productsObj.getImagePath());
                    intent.putExtra("type", ConfigApp.NEWS_ID);
                    intent.putExtra("is_offline", true);
                    mContext.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (productsObjList != null ? productsObjList.size() : 0);
    }

    /**
     * True only for IDs longer than 5 characters: 6 counts as a video, 5 does not.
     */
    private boolean isVideo(String videoID) {
        if (videoID.length() > 5) {
            return true;
        }
        else {
            return false;
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewDescription;
        RelativeLayout relativeLayoutContainer;
        protected ImageView imageViewDeleteButton;
        protected ImageView imageViewPlayButton;
        protected LinearLayout linearLayoutNewsRoot;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageViewNews);
            this.textViewTitle = view.findViewById(R.id.textViewTitle);
            this.textViewDescription = view.findViewById(R.id.textViewBody);
            this.relativeLayoutContainer =
                    view.findViewById(R.id
                            .relativeLayoutNewsImageContainer);
            this.imageViewDeleteButton =
                    view.findViewById(R.id.imageViewDeleteButton);
            this.imageViewPlayButton =
                    view.findViewById(R.id.imageViewVideoPlayButton);
            this.linearLayoutNewsRoot =
                    view.findViewById(R.id.linearLayoutNewsRoot);

        }
    }

    /**
     * Files are removed before the database row; if the delete reports no rows, the files are
     * already gone while the item stays in the list.
     */
    private void deleteRow(int position) {

        ProductsObj productsObj = productsObjList.get(position);
        FileUtil.delete(productsObj.getImagePath());
        FileUtil.delete(productsObj.getRingtonePath());

        int deletedRows = new DownloadsDatabase(mContext)
                .deleteSingleRow(productsObj.getId());
        // Only after at least one deleted row is the item removed from the list, the whole list
        // rebound and the listener told.
        if (deletedRows >= 1) {
            productsObjList.remove(position);
            notifyDataSetChanged();
            dataSetChangeListener.onDataSetChange();
        }
    }

    /**
     * Implemented by the owner to react after an item has been deleted.
     */
    public interface DataSetChangeListener {
        void onDataSetChange();
    }

    /**
     * Returns two thirds of the full display width. Multiplying before dividing
     * keeps integer precision: 1080 px gives 720, and 1081 px also gives 720.
     */
    public static int getTwoThirdsScreenWidth() {
        // Uses Resources.getSystem(), so no context is needed and the method can be static.
        return 2 * Resources.getSystem().getDisplayMetrics().widthPixels / 3;
    }
}
