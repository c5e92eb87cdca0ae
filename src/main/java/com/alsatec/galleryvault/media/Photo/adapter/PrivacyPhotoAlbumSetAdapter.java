/*
 * Lists albums in a RecyclerView. Each row shows the album name and photo count, and a cover
 * decoded from the album's first photo. The cover goes through Glide via a custom stream loader,
 * and the row background is tinted from the decoded bitmap. The caller supplies the list with
 * setMediaData and a listener; cover taps are forwarded with the row's layout position. release()
 * drops the listener, stops the Glide manager, and clears and nulls the list and the context, so
 * no row may be bound afterwards.
 */
package com.alsatec.galleryvault.media.Photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbumPhoto;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.util.PrivacyByteFetcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PrivacyPhotoAlbumSetAdapter extends RecyclerView.Adapter {
    private static final String TAG = "MainGridAdapter";

    private Context mContext;
    /**
     * Starts as an empty list so getItemCount is 0 before any data arrives; setMediaData may later
     * replace it with null.
     */
    private List<PrivacyAlbumPhoto> mAlbumData = new ArrayList<>();

    private RequestManager mGlideManager;
    private OnRvItemClickListener mItemClickListener;

    public PrivacyPhotoAlbumSetAdapter(Context context) {
        this.mContext = context;
        // One request manager, created here, serves every row's cover load.
        this.mGlideManager = Glide.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.privacy_media_album_item,
                        parent, false);
        return new PrivacyAlbumPhotoVH(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PrivacyAlbumPhotoVH viewHolder = (PrivacyAlbumPhotoVH) holder;
        // The position indexes the list directly, so the list must not change size between a count
        // and the binds that follow it.
        viewHolder.updateItemView(mAlbumData.get(position));
    }

    @Override
    public int getItemCount() {
        // The null check covers the state after release() and after setMediaData(null).
        return mAlbumData == null ? 0 : mAlbumData.size();
    }

    public void setMediaData(List<PrivacyAlbumPhoto> images) {
        // The list is kept by reference and no change notice is sent here; release() later clears
        // this same list, emptying the caller's copy too.
        this.mAlbumData = images;
    }

    public void setItemClickListener(OnRvItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public PrivacyAlbumPhoto getAlbumPhotoAt(int position) {
        // Gives null for a null or empty list; a position past the end of a non-empty list still
        // throws from get.
        return mAlbumData != null && !mAlbumData.isEmpty() ? mAlbumData.get(position) : null;
    }

    public void release() {
        this.mItemClickListener = null;

        if (mGlideManager != null) {
            mGlideManager.onStop();
            mGlideManager = null;
        }

        if (mAlbumData != null) {
            mAlbumData.clear();
            mAlbumData = null;
        }

        mContext = null;
    }

    private class PrivacyAlbumPhotoVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mCover;
        private TextView mTitle;
        private TextView mCount;

        public PrivacyAlbumPhotoVH(View itemView) {
            super(itemView);

            mCover = (ImageView) itemView.findViewById(R.id.privacy_album_photo_cover);
            // Only the cover view gets the click listener, so taps on the title or count do
            // nothing.
            mCover.setOnClickListener(this);

            mTitle = (TextView) itemView.findViewById(R.id.privacy_album_photo_title);
            mCount = (TextView) itemView.findViewById(R.id.privacy_album_photo_count);
        }

        public void updateItemView(PrivacyAlbumPhoto albumPhoto) {
            //set album name
            mTitle.setText(albumPhoto.getBucketName());
            mTitle.setSelected(true);

            //set photo count
            mCount.setText(String.valueOf(albumPhoto.getPhotos().size()));

            //set background color according to cover image color
            try {
                // The loader turns the first photo's Integer id into a stream by handing it to
                // PrivacyByteFetcher with the photo media type. Width and height are ignored. An
                // album with no photos makes get(0) throw inside this try, and the catch below
                // swallows it, so that row gets no cover load.
                mGlideManager.using(new StreamModelLoader<Integer>() {
                                        @Override
                                        public DataFetcher<InputStream> getResourceFetcher(final Integer id, int width, int height) {
                                            return new PrivacyByteFetcher(mContext, id, MediaUtils.MEDIA_TYPE_PHOTO);
                                        }
                                    }
                ).load(albumPhoto.getPhotos().get(0).getId()).asBitmap()
                        .listener(new RequestListener<Integer, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false leaves the failure to Glide's default handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target,
                                                           boolean isFromMemoryCache, boolean isFirstResource) {
                                // Runs once the bitmap is decoded; MediaUtils.createCoverColor
                                // derives the row's background color from it.
                                itemView.setBackgroundColor(MediaUtils.createCoverColor(resource));
                                // Returning false lets Glide still place the bitmap into mCover
                                // after the color is set.
                                return false;
                            }
                        })
                        .into(mCover);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The layout position is sent, which the caller can pass to getAlbumPhotoAt.
                mItemClickListener.onRvItemClick(view, getLayoutPosition());
            }
        }
    }
}
