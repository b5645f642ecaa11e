/*
 * Lists ringtones as RecyclerView rows and opens a detail screen for the one tapped. Each bind
 * sets the HTML-parsed title and the description, and loads the icon from the server file root. It
 * also marks the row free in red, or paid in green with its price. A tap on the row container
 * sends the item's fields as extras to RingtoneDetailActivity.
 */
package com.lorrevel.et_entertainment.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.lorrevel.et_entertainment.oblects.RingtoneObject;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.PaymentUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.CustomViewHolder> {
    /**
     * Held by reference; add appends to it directly.
     */
    private List<RingtoneObject> ringtoneObjectList;
    private Context mContext;

    public RingtoneAdapter(Context context, List<RingtoneObject> ringtoneObjectList) {
        this.mContext = context;
        this.ringtoneObjectList = ringtoneObjectList;
    }


    /**
     * Appends without notifying the adapter, so the caller must notify it for the new row to
     * appear.
     */
    public void add(RingtoneObject object) {
        ringtoneObjectList.add(object);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_raw_ringtone, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        final RingtoneObject ringtoneObject = ringtoneObjectList.get(position);
        customViewHolder.textViewTitle.setText(Html.fromHtml(ringtoneObject.getTitle()));
        customViewHolder.textViewDescription.setText(ringtoneObject.getDescription());


        // The icon URL is the server file root plus the small icon path. Empty paths skip Picasso
        // and show default_ringtone, which also covers both loading and failure.
        if (!TextUtils.isEmpty(ringtoneObject.getSmallIconPath())) {
            Picasso.with(mContext).load(ConfigApp.getServerFileRoot() + ringtoneObject.getSmallIconPath()).error(R.drawable.default_ringtone).placeholder(R.drawable.default_ringtone).into(customViewHolder.imageView);
        } else {
            // The holder may be recycled, so a Picasso load started for an earlier item is
            // cancelled here; otherwise it could finish later and replace the default icon.
            Picasso.with(mContext).cancelRequest(customViewHolder.imageView);
            customViewHolder.imageView.setImageResource(R.drawable.default_ringtone);
        }

        // Free rows get a red free label and a hidden amount view. Paid rows get a green paid
        // label, plus the amount followed directly by the currency text from PaymentUtil with no
        // separator.
        if (ringtoneObject.isFree()) {
            customViewHolder.textViewRingtonePrice.setText(mContext.getString(R.string.free));
            customViewHolder.textViewRingtonePrice.setTextColor(mContext.getResources().getColor(R.color.textColorRed));
            // The dash is set even though the view is hidden on the next line.
            customViewHolder.textViewPriceAmount.setText("-");
            customViewHolder.textViewPriceAmount.setVisibility(View.GONE);
        } else {
            customViewHolder.textViewRingtonePrice.setText(mContext.getString(R.string.paid));
            customViewHolder.textViewRingtonePrice.setTextColor(mContext.getResources().getColor(R.color.textColorGreen));
            customViewHolder.textViewPriceAmount.setText(ringtoneObject.getAmount() + PaymentUtil.getCurrency(mContext));
            customViewHolder.textViewPriceAmount.setVisibility(View.VISIBLE);
        }
        // Only a tap on the container opens the detail screen; the root view's own listener does
        // nothing.
        customViewHolder.relativeLayoutRawContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Icon and media paths are passed exactly as stored, without the server root
                // prefix used for the icon here. type carries ConfigApp.RINGTONE_ID, and price
                // carries the raw amount.
                Intent intent = new Intent(mContext, RingtoneDetailActivity.class);
                intent.putExtra("id", ringtoneObject.getId());
                intent.putExtra("title", ringtoneObject.getTitle());
                intent.putExtra("description", ringtoneObject.getDescription());
                intent.putExtra("ringtone_path", ringtoneObject.getRingtonePath());
                intent.putExtra("thumbnail", ringtoneObject.getSmallIconPath());
                intent.putExtra("img_src", ringtoneObject.getMediumIconPath());
                intent.putExtra("type", ConfigApp.RINGTONE_ID);
                intent.putExtra("is_free", ringtoneObject.isFree());
                intent.putExtra("price", ringtoneObject.getAmount());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null != ringtoneObjectList ? ringtoneObjectList.size() : 0;
    }

    /**
     * Looks up the row views by ID once per inflated layout. The root's empty listener leaves taps
     * to the container handler set during binding.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewDescription;
        protected TextView textViewRingtonePrice;
        protected TextView textViewPriceAmount;
        protected RelativeLayout relativeLayoutRawContainer;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageViewIcon);
            this.textViewTitle = view.findViewById(R.id.textViewRingtoneTitle);
            this.textViewDescription = view.findViewById(R.id.textViewRingtoneDescription);
            this.textViewRingtonePrice = view.findViewById(R.id.textViewRingtonePrice);
            this.textViewPriceAmount = view.findViewById(R.id.textViewRingtonePriceAmount);
            this.relativeLayoutRawContainer = view.findViewById(R.id.relativeLayoutRingtoneRawContainer);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
