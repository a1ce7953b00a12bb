/*
 * Shows each category name as a button in a RecyclerView list, and tapping one opens
 * SubCategoryActivity with the whole category list, the tapped name and its position. RecyclerView
 * calls onCreateViewHolder and onBindViewHolder, which pass the work to createCategoryViewHolder
 * and bindCategory. The holder's button is found through ButterKnife when the holder is built. The
 * list and context given to the constructor are read on every bind and click.
 */
package com.galleto.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galleto.R;
import com.galleto.ui.activities.SubCategoryActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter {

    private List<String> categories;
    private Context mContext;

    // Adapter callbacks delegate to the typed methods below
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCategoryViewHolder is the only place this adapter makes
        // holders.
        bindCategory((ListItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public CategoriesAdapter(Context mContext, List<String> categories) {
        this.mContext = mContext;
        this.categories = categories;
    }

    public ListItemViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params, and
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_catagories, parent, false);
        return new ListItemViewHolder(view);
    }

    public void bindCategory(ListItemViewHolder holder, int pos) {
        // The name is read once here, so a click sends the name bound at this time even if the
        // list changes later.
        final String category = categories.get(pos);
        holder.btnCatagories.setText(category);
        // The font is loaded from the app's assets again on every bind.
        holder.btnCatagories.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans_regular.ttf"));
        holder.btnCatagories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("items", (ArrayList<String>) categories);
                bundle.putString("category", category);
                // The position is read at click time, so it follows the holder's current place in
                // the adapter and can differ from pos if items moved after binding. It is
                // NO_POSITION (-1) while a layout update is pending.
                bundle.putInt("items_id", holder.getAdapterPosition());

                mContext.startActivity(new Intent(mContext, SubCategoryActivity.class)
                        .putExtras(bundle));
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.btn_catagories)
        Button btnCatagories;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
