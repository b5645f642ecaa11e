/*
 * Feeds a RecyclerView with wallpaper items from a list the caller owns, binding each row's title,
 * description, thumbnail and price and opening a detail screen when the row is tapped.
 * onCreateViewHolder inflates one row layout per holder, CustomViewHolder looks up its child views
 * once, and onBindViewHolder refills those views for each position the RecyclerView asks for.
 * Items appended through add change the same list object, so each bind reads whatever the list
 * holds at that moment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.activities.RingtoneDetailActivity;
import com.lorrevel.et_entertainment.oblects.WallpaperObject;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.PaymentUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WallPaperAdapter extends RecyclerView.Adapter<WallPaperAdapter.CustomViewHolder> {
    /**
     * Holds the reference passed to the constructor, not a copy, so add and any change the caller
     * makes act on the same list; getItemCount treats null as zero rows.
     */
    private List<WallpaperObject> wallpaperObjectList;
    private Context mContext;


    public WallPaperAdapter(Context context, List<WallpaperObject> wallpaperObjectList) {
        this.mContext = context;
        this.wallpaperObjectList = wallpaperObjectList;

    }

    /**
     * Only appends to the backing list; the RecyclerView shows the new row once one of the
     * adapter's notify methods is called.
     */
    public void add(WallpaperObject wallpaperObject) {
        wallpaperObjectList.add(wallpaperObject);
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_raw_wallpaper, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        // Final so the click listener created below captures this exact item; a recycled holder
        // gets a fresh listener on its next bind, so a tap always refers to the item currently
        // shown.
        final WallpaperObject wallpaperObject = wallpaperObjectList.get(position);

        //Setting text view title
        customViewHolder.textViewTitle.setText(Html.fromHtml(wallpaperObject.getTitle()));
        //Setting text view description
        customViewHolder.textViewDescription.setText(wallpaperObject.getDescription());
        //Setting Image from server url
        if (!TextUtils.isEmpty(wallpaperObject.getThumbnailPath())) {
            // Thumbnail paths are relative and joined to the server root; when the path is empty
            // no load runs and the ImageView keeps whatever it last displayed.
            Picasso.with(mContext).load(ConfigApp.getServerFileRoot() + wallpaperObject.getThumbnailPath())
                    .error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .into(customViewHolder.imageView);
        }
        customViewHolder.relativeLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the item's fields as extras; the downloadable path goes
                // out under both "ringtone_path" and "img_src", and "type" carries
                // ConfigApp.WALLPAPER_ID.
                Intent intent = new Intent(mContext, RingtoneDetailActivity.class);
                intent.putExtra("id",wallpaperObject.getId() );
                intent.putExtra("title",wallpaperObject.getTitle() );
                intent.putExtra("description",wallpaperObject.getDescription() );
                //image url
                intent.putExtra("ringtone_path",wallpaperObject.getDownloadablePath() );
                //Thumbnail
                intent.putExtra("thumbnail",wallpaperObject.getThumbnailPath() );
                //image url
                intent.putExtra("img_src",wallpaperObject.getDownloadablePath() );
                //type
                intent.putExtra("type",ConfigApp.WALLPAPER_ID );
                intent.putExtra("is_free",wallpaperObject.isFree() );
                intent.putExtra("price",wallpaperObject.getAmount() );
                mContext.startActivity(intent);

            }
        });
        // Free items show the localized free label; paid ones join amount and currency with no
        // separator, e.g. an amount of 5 and a currency text C give "5C".
        if (wallpaperObject.isFree()) {
            customViewHolder.textViewPrice.setText(mContext.getString(R.string.free));
        } else {
            customViewHolder.textViewPrice.setText(wallpaperObject.getAmount() + PaymentUtil.getCurrency(mContext));
        }
        // Height is set on every bind to two thirds of the screen width, e.g. 1080 px wide gives
        // 720 px; the layout params are changed in place and apply on the next layout pass.
        customViewHolder.imageView.getLayoutParams().height = getTwoThirdsScreenWidth();

    }

    @Override
    public int getItemCount() {
        return (null != wallpaperObjectList ? wallpaperObjectList.size() : 0);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewDescription;
        protected RelativeLayout relativeLayoutContainer;
        protected TextView textViewPrice;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageViewWallpaper);
            this.textViewTitle = view.findViewById(R.id.textViewWallpaperTitle);
            this.textViewDescription = view.findViewById(R.id.textViewWallpaperDescription);
            this.relativeLayoutContainer = view.findViewById(R.id.relativeLayoutWallpaperRawContainer);
            this.textViewPrice  = view.findViewById(R.id.textViewPrice);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    //We calculate screen width so that our image can fill width of the screen
    public static int getTwoThirdsScreenWidth() {
        // Resources.getSystem() gives the whole display's metrics, not a window's; integer
        // division truncates, so 1080 gives 2160 / 3 = 720 and 1081 gives 2162 / 3 = 720.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        //We set height to 2/3 of screen width
        return (screenWidth * 2) / 3;
    }
}
