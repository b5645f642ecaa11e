/*
 * Shows a list of categories as selectable items and, after a click, leaves only the clicked one
 * marked as selected. onBindViewHolder styles each row from the Category's own selected flag, so
 * the selection lives in the shared list, not in the views. A click goes to the registered
 * OnCategoryClickListner first, then the flags in the list are rewritten and every row is rebound.
 * Nothing reacts to clicks until setOnCategoryClickListner has been called.
 */
package com.lorrevel.et_entertainment.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrevel.et_entertainment.R;
import com.lorrevel.et_entertainment.oblects.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CustomViewHolder> {

    /**
     * Used only to resolve drawables and colors for the selected and unselected styles.
     */
    private Context              mContext;
    /**
     * Shared with the caller; the selected flags on these objects are changed in place on click.
     */
    private List<Category>       categoryList;
    private OnCategoryClickListner onCategoryClickListner;

    public CategoryAdapter(Context mContext, List<Category> categoryList) {
        this.mContext = mContext;
        this.categoryList = categoryList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_raw_category, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        // Both branches below set background and text color, so a recycled holder never keeps the
        // style of the row it showed before.
        final Category category = categoryList.get(position);

        holder.textViewCategory.setText(Html.fromHtml(category.getCategoryName()));
        if (category.isSelected()) {
            holder.relativeLayoutContainer
                    .setBackground(mContext.getResources()
                            .getDrawable(R.drawable.bg_blue_border_radius));
            holder.textViewCategory.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else {
            holder.relativeLayoutContainer
                    .setBackground(mContext.getResources()
                            .getDrawable(R.drawable.bg_white_border_raduis));
            holder.textViewCategory
                    .setTextColor(mContext.getResources().getColor(R.color.textColorSecondary));
        }

        // Select the clicked category and clear the others
        holder.relativeLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, the click is ignored and the selection stays as it
                // was. The listener runs before the flags change, so during its call the
                // previously selected category is still flagged.
                if (onCategoryClickListner != null) {
                    onCategoryClickListner.onCategoryClick(category);

                    // Example: with three categories and the second selected, a click on the third
                    // clears all three flags, sets the third, and the full refresh restyles both
                    // the old and the new selection.
                    for (Category each : categoryList) {
                        each.setSelected(false);
                    }
                    category.setSelected(true);
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (categoryList != null ? categoryList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView       textViewCategory;
        protected RelativeLayout relativeLayoutContainer;

        public CustomViewHolder(View view) {
            super(view);
            this.textViewCategory = view.findViewById(R.id.textViewCategoryName);
            this.relativeLayoutContainer =
                    view.findViewById(R.id.relativeLayoutContainer);
            // The root view gets a listener that does nothing; only the container's listener acts
            // on clicks.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void setOnCategoryClickListner(OnCategoryClickListner onCategoryClickListner) {
        this.onCategoryClickListner = onCategoryClickListner;
    }

    public interface OnCategoryClickListner {
        void onCategoryClick(Category category);
    }
}
