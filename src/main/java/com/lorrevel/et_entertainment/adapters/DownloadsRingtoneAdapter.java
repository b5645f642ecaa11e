/*
 * Lists ringtones saved for offline use, each with its stored image, title and description.
 * Tapping a row opens the ringtone detail screen in offline mode with the saved file paths, and
 * the delete icon, after confirmation, removes the image and ringtone files and the database row
 * before updating the list and notifying the DataSetChangeListener. The list is shared with the
 * caller and shrinks in place on delete.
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
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.dialogs.MessageBox;
import com.lorrevel.et_entertainment.util.ConfigApp;
import com.lorrevel.et_entertainment.util.FileUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DownloadsRingtoneAdapter
        extends RecyclerView.Adapter<DownloadsRingtoneAdapter.CustomViewHolder> {

    private Context mContext;
    private List<ProductsObj> productsObjList;
    /**
     * Supplied at construction and called after each successful delete.
     */
    private DataSetChangeListener dataSetChangeListener;

    public DownloadsRingtoneAdapter(Context mContext, List<ProductsObj> productsObjList
            , DataSetChangeListener dataSetChangeListener) {
        this.mContext = mContext;
        this.productsObjList = productsObjList;
        this.dataSetChangeListener = dataSetChangeListener;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_raw_downloads_ringtone, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        final ProductsObj productsObj = productsObjList.get(position);

        // Only the title goes through Html.fromHtml; the description is shown as plain text.
        holder.textViewTitle.setText(Html.fromHtml(productsObj.getTitle()));
        holder.textViewDescription.setText(productsObj.getDescription());

        // With an empty image path nothing is loaded and the default image is shown, also in a
        // recycled holder.
        if (!TextUtils.isEmpty(productsObj.getImagePath())) {
            Picasso.with(mContext).load(new File(productsObj.getImagePath()))
                    .error(R.drawable.default_ringtone)
                    .placeholder(R.drawable.default_ringtone).into(holder.imageView);
        } else {
            // Cancelling drops a pending load started for this holder's earlier row, so it cannot
            // replace the default image once it finishes.
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.default_ringtone);
        }

        // Only the container reacts to taps; the root view's listener does nothing.
        holder.relativeLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext,
                        RingtoneDetailActivity.class);
                intent.putExtra("id", productsObj.getId());
                intent.putExtra("title", productsObj.getTitle());
                intent.putExtra("description", productsObj.getDescription());
                // The detail screen gets the local ringtone file path, the image path under both
                // thumbnail and img_src, the ringtone type and is_offline set to true.
                intent.putExtra("ringtone_path", productsObj.getRingtonePath());
                intent.putExtra("thumbnail", productsObj.getImagePath());
                intent.putExtra("img_src", productsObj.getImagePath());
                intent.putExtra("type", ConfigApp.RINGTONE_ID);
                intent.putExtra("is_offline", true);
                mContext.startActivity(intent);

            }
        });
        // The position is captured at bind time; since deleteRow rebinds the whole list, every row
        // picks up its shifted position afterwards. Example: deleting row 1 of 3 makes the old row
        // 2 rebind as row 1.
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

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (productsObjList != null ? productsObjList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView textViewRingtonePrice;
        protected ImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewDescription;
        protected RelativeLayout relativeLayoutContainer;
        protected ImageView imageViewDeleteButton;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageViewIcon);
            this.textViewTitle = view.findViewById(R.id.textViewRingtoneTitle);
            this.textViewDescription =
                    view.findViewById(R.id.textViewRingtoneDescription);
            this.relativeLayoutContainer =
                    view.findViewById(R.id.relativeLayoutRingtoneRawContainer);
            this.imageViewDeleteButton =
                    view.findViewById(R.id.imageViewDeleteProduct);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Deletes both files before the database row, so if no row is deleted the files are gone but
     * the item stays listed.
     */
    private void deleteRow(int position) {

        ProductsObj productsObj = productsObjList.get(position);

        FileUtil.delete(productsObj.getImagePath());
        FileUtil.delete(productsObj.getRingtonePath());

        int deletedRows = new DownloadsDatabase(mContext)
                .deleteSingleRow(productsObj.getId());
        // The item leaves the list, and the listener hears of it, only when the database reports
        // at least one deleted row.
        if (deletedRows >= 1) {
            productsObjList.remove(position);
            notifyDataSetChanged();
            dataSetChangeListener.onDataSetChange();
        }
    }

    /**
     * Implemented by the owner to react after a ringtone has been deleted.
     */
    public interface DataSetChangeListener {
        void onDataSetChange();
    }

}
