/*
 * Shows a grid of photos given as path strings, loading each one with Glide and marking it with a
 * choose icon when a shared SelectionManager says it is selected. The selection manager must be
 * set before items bind, since binding reads it without a null check. Clicks on the image are
 * passed, with the holder's layout position, to an item click listener. The release method stops
 * the Glide request manager and drops the context, listener and manager.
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
import com.alsatec.galleryvault.media.Photo.SelectionManager;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoAdapter extends RecyclerView.Adapter<AlbumPhotoAdapter.AlbumPhotoViewHolder> {

    private ArrayList<String> photoDatas;

    private SelectionManager mSelectManager;
    private OnRvItemClickListener mItemClickListener;
    private RequestManager mGlideManager;
    private Context mContext;

    public AlbumPhotoAdapter(Context context) {
        mContext = context;
        mGlideManager = Glide.with(context);
    }

    @Override
    public AlbumPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.privacy_photo_list_item, parent, false);

        return new AlbumPhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlbumPhotoViewHolder holder, int position) {

        // Glide decodes the path as a bitmap, shows the loading drawable meanwhile and caches the
        // transformed result on disk. A thrown exception is only printed, so the choose state
        // below is still set.
        String path = photoDatas.get(position);
        try {
            mGlideManager.load(path)
                    .asBitmap()
                    .placeholder(R.drawable.ic_photo_loading)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.itemImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateChooseState(holder, position);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty rather than failing.
        return photoDatas == null ? 0 : photoDatas.size();
    }

    private void updateChooseState(AlbumPhotoViewHolder holder, int position) {
        // The icon shows only while selection mode is on and this position is selected; outside
        // the mode it is always hidden.
        if (mSelectManager.isInSelectionMode() && mSelectManager.isSelected(position)) {
            holder.itemSelected.setVisibility(View.VISIBLE);
        } else {
            holder.itemSelected.setVisibility(View.GONE);
        }
    }

    public void setPhotoDatas(List<String> photoDatas) {
        // The list is cast, so anything other than an ArrayList throws ClassCastException; the
        // list is kept as given, not copied.
        this.photoDatas = (ArrayList<String>) photoDatas;
    }

    public String getPhotoDataAt(int position) {
        // Returns null for a missing or empty list; otherwise the position must be in range.
        return photoDatas == null || photoDatas.isEmpty() ? null : photoDatas.get(position);
    }

    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setSelectManager(SelectionManager selectManager) {
        mSelectManager = selectManager;
    }

    public void release() {

        if (mGlideManager != null) {
            mGlideManager.onStop();
            mGlideManager = null;
        }

        mContext = null;
        mItemClickListener = null;
        mSelectManager = null;
    }

    public class AlbumPhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView itemImage;
        ImageView itemSelected;

        public AlbumPhotoViewHolder(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.item_image_view);
            itemSelected = (ImageView) itemView.findViewById(R.id.choose_icon);

            // Only the image view listens for clicks, not the whole item, and this holder has no
            // long-click handling.
            itemImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onRvItemClick(view, getLayoutPosition());
            }
        }
    }
}
