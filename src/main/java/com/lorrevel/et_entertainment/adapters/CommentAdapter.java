/*
 * Binds comments to rows showing the author name, body text and creation date. The list is held by
 * reference, so add changes the caller's list too, and rows read it by position at bind time.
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
import com.lorrevel.et_entertainment.oblects.CommentObject;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CustomViewHolder> {

    private Context                mContext;
    private List<CommentObject>    commentObjectList;

    public CommentAdapter(Context mContext, List<CommentObject> commentObjectList) {
        this.mContext = mContext;
        this.commentObjectList = commentObjectList;

    }

    /**
     * Inserts at index 0, so later comments appear above earlier ones; it makes no notify call, so
     * the RecyclerView shows the new row only after a notify or refresh from elsewhere.
     */
    public void add(CommentObject object) {
        commentObjectList.add(0, object);

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_raw_comment, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        CommentObject commentObject = commentObjectList.get(position);

        // Only the user name goes through Html.fromHtml, so markup in it is rendered while the
        // body and date appear as plain text.
        holder.textViewUserName.setText(Html.fromHtml(commentObject.getUserName()));
        holder.textViewCommentBody.setText(commentObject.getCommentBody());
        holder.textViewDate.setText(commentObject.getCreatedAt());

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (commentObjectList != null ? commentObjectList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView       textViewUserName;
        protected TextView       textViewCommentBody;
        protected RelativeLayout relativeLayoutContainer;
        protected TextView       textViewDate;

        public CustomViewHolder(View view) {
            super(view);
            this.textViewUserName = view.findViewById(R.id.textViewUserName);
            this.textViewCommentBody = view.findViewById(R.id.textViewComment);
            this.relativeLayoutContainer =
                    view.findViewById(R.id.relativeLayoutCommentRawContainer);
            this.textViewDate = view.findViewById(R.id.textViewDate);
            // The root view gets a listener that does nothing, so taps on a row have no effect.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

}
