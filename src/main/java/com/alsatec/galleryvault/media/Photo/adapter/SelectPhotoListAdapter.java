/*
 * Shows a grid of images from a list of URI strings. Each image is loaded by Glide, center-cropped
 * with a loading placeholder, and a check icon appears on selected items. Selection is kept as a
 * separate list of URI strings, and every selection method maps a position through imgUris to its
 * string. Those methods send no change notice, so a row's icon changes only when that row is bound
 * again. release() empties the selection, stops Glide and nulls every reference.
 */
package com.alsatec.galleryvault.media.Photo.adapter;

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
import java.util.List;

public class SelectPhotoListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<String> imgUris;
    /**
     * Holds URI strings, not positions, so a URI listed twice in imgUris reads as selected at both
     * positions. After release() this is null; the selection methods then do nothing and
     * isSelected returns false.
     */
    private List<String> selectImgs = new ArrayList<String>();
    private RequestManager mGlideManager;

    private OnRvItemClickListener mItemClickListener;

    public SelectPhotoListAdapter(Context context) {
        mContext = context;
        mGlideManager = Glide.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_photo_list_item, parent, false);
        return new ImageListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageListViewHolder viewHolder = (ImageListViewHolder) holder;
        // DiskCacheStrategy.RESULT caches the cropped result rather than the source image.
        mGlideManager.load(imgUris.get(position))
                .asBitmap()
                .placeholder(R.drawable.ic_photo_loading)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(viewHolder.itemImage);
        // Set on every bind because a recycled holder keeps the icon visibility from its last
        // position.
        updateChooseState(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return imgUris == null ? 0 : imgUris.size();
    }

    public void setMediaData(List<String> imgs) {
        this.imgUris = imgs;
    }

    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void addToSelected(int position) {
        // The isSelected guard keeps each URI at most once. If positions 2 and 5 both hold
        // "a.jpg", adding 2 stores it, and adding 5 is skipped.
        if (selectImgs != null && !isSelected(position))
            selectImgs.add(imgUris.get(position));
    }

    public void removeFromSelected(int position) {
        if (selectImgs != null && isSelected(position))
            selectImgs.remove(imgUris.get(position));
    }

    public void clearSelected() {
        if (selectImgs != null)
            selectImgs.clear();
    }

    public boolean isSelected(int position) {
        // contains is a linear scan, so each bind costs time in proportion to the number of
        // selected items.
        return selectImgs != null && !selectImgs.isEmpty() ? selectImgs.contains(imgUris.get(position)) : false;
    }

    public List<String> getSelectImgs() {
        // Returns the live selection list, so caller changes alter the selection directly; it is
        // null after release().
        return selectImgs;
    }

    private void updateChooseState(ImageListViewHolder holder, int position) {
        if (isSelected(position)) {
            holder.itemSelected.setVisibility(View.VISIBLE);
        } else {
            holder.itemSelected.setVisibility(View.GONE);
        }
    }

    public void release() {
        if (selectImgs != null) {
            selectImgs.clear();
            selectImgs = null;
        }

        if (mGlideManager != null) {
            mGlideManager.onStop();
            mGlideManager = null;
        }

        this.imgUris = null;
        this.mItemClickListener = null;
        this.mContext = null;
    }

    private class ImageListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        ImageView itemImage;
        ImageView itemSelected;

        public ImageListViewHolder(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.item_image_view);
            itemSelected = (ImageView) itemView.findViewById(R.id.choose_icon);
            // Only the image takes clicks and long clicks.
            itemImage.setOnClickListener(this);
            itemImage.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onRvItemClick(view, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onRvItemLongClick(v, getLayoutPosition());
            }
            // Not consuming the long click lets Android also deliver the ordinary click when the
            // finger lifts.
            return false;
        }
    }
}
