/*
 * Shows a list of cover images in a RecyclerView and loads each one with Glide, skipping both the
 * memory cache and the disk cache. Items come from an Object list passed to setCoverData. String
 * entries are treated as drawable resource names and turned into ids; any other object goes to
 * Glide unchanged. Taps on an image go to the optional click listener along with the position.
 * release stops the Glide requests, empties the list and drops the listener.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;

import java.util.ArrayList;

public class SelectCoverAdapter extends RecyclerView.Adapter<SelectCoverAdapter.CoverViewHolder> {

    private RequestManager mGlideManager;
    private Context mContext;

    /**
     * Holds drawable names or objects Glide can load; the caller's list is kept by reference, so
     * release() also empties the caller's own list.
     */
    private ArrayList<Object> mCoverData;
    private OnRvItemClickListener mItemClickListener;

    public SelectCoverAdapter(Context context) {
        mGlideManager = Glide.with(context);
        mContext = context;
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_cover_item, parent, false);
        return new CoverViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        if (mCoverData.get(position) instanceof String) {
            // For example, the entry "cover_blue" is looked up as a drawable of that name in this
            // app's package, and the resulting id is what Glide loads.
            int resId = mContext.getResources().getIdentifier(String.valueOf(mCoverData.get(position)), "drawable", mContext.getPackageName());
            holder.updateCoverImage(resId);
        } else {
            holder.updateCoverImage(mCoverData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Before setCoverData is called the count is 0, so onBindViewHolder never reads a null
        // list.
        return mCoverData == null ? 0 : mCoverData.size();
    }

    /**
     * Nothing is refreshed here; the caller must notify the adapter after swapping data.
     */
    public void setCoverData(ArrayList<Object> coverData) {
        mCoverData = coverData;
    }

    public void setItemClickListener(OnRvItemClickListener listener) {
        mItemClickListener = listener;
    }

    class CoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mItemImage;

        public CoverViewHolder(View itemView) {
            super(itemView);
            mItemImage = (ImageView) itemView.findViewById(R.id.select_cover_item_image);
            // Only the image is clickable, so taps elsewhere on the item view are not reported.
            mItemImage.setOnClickListener(this);
        }

        /**
         * Because both caches are skipped, every bind reloads the image from its source.
         */
        public void updateCoverImage(Object obj) {
            mGlideManager
                    .load(obj)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mItemImage);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The layout position is the index the user sees at tap time, which is what the
                // listener receives.
                mItemClickListener.onRvItemClick(v, getLayoutPosition());
            }
        }
    }

    public void release() {
        if (mGlideManager != null) {
            // onStop pauses this manager's pending and running requests before the reference is
            // dropped.
            mGlideManager.onStop();
            mGlideManager = null;
        }
        if (mCoverData != null) {
            mCoverData.clear();
            mCoverData = null;
        }
        mItemClickListener = null;
    }

}
