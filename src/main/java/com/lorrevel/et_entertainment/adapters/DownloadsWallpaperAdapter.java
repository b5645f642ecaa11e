/*
 * Shows the user's downloaded wallpapers as RecyclerView rows and lets each one be opened or
 * deleted. Each row binds a ProductsObj from the shared list: the title is parsed as HTML, and the
 * image is loaded from the local file whose path getRingtonePath returns. Tapping the row passes
 * that same path to WallpaperSetterActivity. The delete icon asks for confirmation and then calls
 * deleteRow, which removes the stored files, the database row and the list entry, then tells the
 * DataSetChangeListener.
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
import com.lorrevel.et_entertainment.activities.WallpaperSetterActivity;
import com.lorrevel.et_entertainment.database.DownloadsDatabase;
import com.lorrevel.et_entertainment.database.ProductsObj;
import com.lorrevel.et_entertainment.dialogs.MessageBox;
import com.lorrevel.et_entertainment.util.FileUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DownloadsWallpaperAdapter extends RecyclerView.Adapter<DownloadsWallpaperAdapter.CustomViewHolder> {
    /**
     * Held by reference and changed in place by deleteRow, so the list object the caller passed in
     * loses the entry too.
     */
    private List<ProductsObj> productsObjList;
    private Context mContext;
    /**
     * deleteRow calls this without a null check after each successful delete, so it must not be
     * null.
     */
    private DataSetChangeListener dataSetChangeListener;

    public DownloadsWallpaperAdapter(Context context, List<ProductsObj> productsObjList, DataSetChangeListener dataSetChangeListener) {
        this.mContext = context;
        this.productsObjList = productsObjList;
        this.dataSetChangeListener = dataSetChangeListener;
    }

    /**
     * Callback for the host after a row has been removed from both the database and the list.
     */
    public interface DataSetChangeListener {
        void onDataSetChange();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_raw_downloads_wallpaper, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        final ProductsObj productsObj = productsObjList.get(position);
        customViewHolder.textViewTitle.setText(Html.fromHtml(productsObj.getTitle()));
        customViewHolder.textViewDescription.setText(productsObj.getDescription());

        // Only rows with a stored path load an image; default_image shows while loading and when
        // the file cannot be loaded.
        if (!TextUtils.isEmpty(productsObj.getRingtonePath())) {
            Picasso.with(mContext).load(new File(productsObj.getRingtonePath())).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(customViewHolder.imageView);
        }
        customViewHolder.relativeLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WallpaperSetterActivity.class);
                intent.putExtra("image_path", productsObj.getRingtonePath());
                mContext.startActivity(intent);
            }
        });
        customViewHolder.imageViewDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is removed unless the user confirms the dialog; the title argument is
                // null.
                MessageBox.showConfirm(mContext, null, mContext.getString(R.string.are_you_sure_delete), new MessageBox.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        deleteRow(position);
                    }
                });
            }
        });
        // Every bind sets the image's layout height from the screen width, so each row's image
        // area has the same fixed height whatever the picture's proportions.
        customViewHolder.imageView.getLayoutParams().height = getTwoThirdsScreenWidth();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null != productsObjList ? productsObjList.size() : 0;
    }

    /**
     * Looks up the row's views by ID once per inflated layout. The root's click listener does
     * nothing, so the container and delete-icon handlers set during binding do the work.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewDescription;
        protected TextView textViewRingtonePrice;
        RelativeLayout relativeLayoutContainer;
        protected ImageView imageViewDeleteButton;

        public CustomViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageViewWallpaper);
            this.textViewTitle = view.findViewById(R.id.textViewWallpaperTitle);
            this.textViewDescription = view.findViewById(R.id.textViewWallpaperDescription);
            this.relativeLayoutContainer = view.findViewById(R.id.relativeLayoutWallpaperRawContainer);
            this.imageViewDeleteButton = view.findViewById(R.id.imageViewDeleteProduct);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Deletes the image file and the wallpaper file first, then the database row by product ID.
     * The list and views change only when the database reports at least one deleted row.
     * notifyDataSetChanged redraws every row rather than animating one removal. The listener is
     * called last, once the list already lacks the entry.
     */
    private void deleteRow(int pos) {
        ProductsObj productsObj = productsObjList.get(pos);
        FileUtil.delete(productsObj.getImagePath());
        FileUtil.delete(productsObj.getRingtonePath());

        DownloadsDatabase database = new DownloadsDatabase(mContext);
        int deletedRows = database.deleteSingleRow(productsObj.getId());
        // A return of 0 leaves the list and the screen as they were.
        if (deletedRows >= 1) {
            productsObjList.remove(pos);
            notifyDataSetChanged();
            dataSetChangeListener.onDataSetChange();
        }


    }

    /**
     * Two thirds of the full system display width. Integer division
     * truncates: 1080 px gives 720, and 1081 px gives 2162 / 3 = 720.
     */
    public static int getTwoThirdsScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 3;
    }
}
