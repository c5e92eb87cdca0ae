/*
 * Backs a RecyclerView grid of PrivacyPhoto items whose thumbnails are read through a custom Glide
 * stream loader keyed by photo id. Each bind draws the thumbnail and shows the choose icon when
 * the SelectionManager has that position selected in selection mode, so the manager must be set
 * before binding. Taps and long presses on a whole item go to an item click listener with the
 * holder's layout position. The release method drops the list, context, listener and manager and
 * stops the Glide request manager.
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
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.SelectionManager;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.util.PrivacyByteFetcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PrivacyPhotoAdapter extends RecyclerView.Adapter<PrivacyPhotoAdapter.ImageViewHolder> {
    private final static String TAG = "MainGridAdapter";
    private List<PrivacyPhoto> mImages;
    private RequestManager mGlideManager;

    private Context mContext;
    private SelectionManager mSelectionManager;
    private OnRvItemClickListener mItemClickListener;

    public PrivacyPhotoAdapter(Context context) {
        this.mImages = new ArrayList<>();
        this.mContext = context;
        this.mGlideManager = Glide.with(context);
    }

    /**
     * Keeps the given list itself, not a copy. This method does not notify the adapter, so a
     * refresh has to be triggered separately.
     */
    public void setMediaData(List<PrivacyPhoto> images) {
        this.mImages = images;
    }

    @Override
    public PrivacyPhotoAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.privacy_photo_list_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PrivacyPhotoAdapter.ImageViewHolder holder, int position) {
        PrivacyPhoto image = mImages.get(position);
        displayThumbnail(holder, image, position);
        displayChooseIcon(holder, position);
    }

    private void displayChooseIcon(ImageViewHolder holder, final int position) {
        if (mSelectionManager.isInSelectionMode() && mSelectionManager.isSelected(position)) {
            holder.chooseIconImageView.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIconImageView.setVisibility(View.GONE);
        }
    }

    private void displayThumbnail(ImageViewHolder holder, final PrivacyPhoto image, int position) {
        // Each bind wraps the id in a loader whose fetcher is a PrivacyByteFetcher given the
        // context and the photo media type. Glide therefore loads by photo id instead of by path.
        mGlideManager.using(new StreamModelLoader<Integer>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(Integer model, int width, int height) {
                return new PrivacyByteFetcher(mContext, model, MediaUtils.MEDIA_TYPE_PHOTO);
            }
        }).load(image.getId()).asBitmap().into(holder.thumbnailImageView);
    }


    @Override
    public int getItemCount() {
        // The list created in the constructor starts empty, so the count is 0 until setMediaData
        // supplies data.
        return mImages.size();
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        this.mSelectionManager = selectionManager;
    }

    @Override
    public long getItemId(int position) {
        // Uses the photo's id as the item id, the same id that keys the thumbnail load.
        return mImages.get(position).getId();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumbnailImageView;
        ImageView chooseIconImageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            // The listeners sit on the whole item view, unlike AlbumPhotoAdapter, which listens
            // only on the image.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            thumbnailImageView = (ImageView) itemView.findViewById(R.id.item_image_view);
            chooseIconImageView = (ImageView) itemView.findViewById(R.id.choose_icon);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onRvItemClick(view, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onRvItemLongClick(view, getLayoutPosition());
            }
            // Returning true consumes the long press, so a normal click is not also delivered for
            // it.
            return true;
        }
    }

    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public PrivacyPhoto getImageAt(int position) {
        // Returns null when the list is missing or empty; otherwise an out-of-range position still
        // throws.
        return mImages == null || mImages.isEmpty() ? null : mImages.get(position);
    }

    /**
     * After this the list is null, so the adapter must not be bound or counted again.
     */
    public void release() {
        mImages = null;
        mContext = null;
        mItemClickListener = null;
        mSelectionManager = null;
        if (mGlideManager != null) {
            mGlideManager.onStop();
            mGlideManager = null;
        }

    }
}
