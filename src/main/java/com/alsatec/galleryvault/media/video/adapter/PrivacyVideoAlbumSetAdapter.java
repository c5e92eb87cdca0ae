/*
 * Shows video albums as privacy_media_album_item tiles, each with its bucket name, the number of
 * videos it holds, and a cover decoded from its first video through PrivacyByteFetcher. Once the
 * cover bitmap is ready, the tile's background is tinted with a colour taken from it. Only taps on
 * the cover reach the listener. release stops the Glide manager and empties and drops the album
 * list.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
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
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.util.PrivacyByteFetcher;
import com.alsatec.galleryvault.media.video.bean.PrivacyAlbumVideo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PrivacyVideoAlbumSetAdapter extends RecyclerView.Adapter{
    private static final String TAG = "MainGridAdapter";
    /**
     * Starts empty so the count is 0 before setMediaData; a null list also counts as 0.
     */
    private List<PrivacyAlbumVideo> mAlbumVideos = new ArrayList<>();
    private OnRvItemClickListener mItemClickListener;
    private RequestManager mGlideManager;
    private Context mContext;

    public PrivacyVideoAlbumSetAdapter(Context context) {
        mGlideManager = Glide.with(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.privacy_media_album_item, parent, false);
        return new PrivacyAlbumVideoVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder only creates PrivacyAlbumVideoVH.
        final PrivacyAlbumVideoVH videoVH = (PrivacyAlbumVideoVH) holder;
        final PrivacyAlbumVideo albumVideo = mAlbumVideos.get(position);
        videoVH.updateItemView(albumVideo);
    }

    @Override
    public int getItemCount() {
        return mAlbumVideos == null ? 0 : mAlbumVideos.size();
    }

    /**
     * Builds a palette of at most 8 colours and returns its vibrant colour, else its dark muted
     * colour, else Color.BLUE.
     */
    private int createCoverColor(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).maximumColorCount(8).generate();
        int darkMutedColor = palette.getDarkMutedColor(Color.BLUE);
        return palette.getVibrantColor(darkMutedColor);
    }

    public void setMediaData(List<PrivacyAlbumVideo> medias) {
        this.mAlbumVideos = medias;
    }

    public void setItemClickListener(OnRvItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    public PrivacyAlbumVideo getAlbumVideoAt(int pos) {
        // Null for a missing or empty list; pos must otherwise be in range.
        return mAlbumVideos == null || mAlbumVideos.isEmpty() ? null : mAlbumVideos.get(pos);
    }

    public void release() {
        mItemClickListener = null;
        if (mGlideManager != null){
            mGlideManager.onStop();
            mGlideManager = null;
        }
        if (mAlbumVideos != null){
            // clear empties the very list passed to setMediaData, since only its reference was
            // stored, so any caller holding that list sees it emptied.
            mAlbumVideos.clear();
            mAlbumVideos = null;
        }
        mContext = null;
    }

    private class PrivacyAlbumVideoVH extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView mCover;
        private TextView mTitle;
        private TextView mCount;

        public PrivacyAlbumVideoVH(View itemView) {
            super(itemView);
            mCover = (ImageView) itemView.findViewById(R.id.privacy_album_photo_cover);
            // Only the cover gets the click listener, so taps elsewhere on the tile are not
            // forwarded.
            mCover.setOnClickListener(this);
            mTitle = (TextView) itemView.findViewById(R.id.privacy_album_photo_title);
            // A TextView marquee only scrolls while the view is selected, so this lets a long
            // bucket name scroll if the layout enables marquee ellipsizing.
            mTitle.setSelected(true);
            mCount = (TextView) itemView.findViewById(R.id.privacy_album_photo_count);
        }

        public void updateItemView(final PrivacyAlbumVideo albumVideo) {
            mTitle.setText(albumVideo.getBucketName());
            // The count is the size of the album's video list, so 3 videos show "3".
            mCount.setText(String.valueOf(albumVideo.getVideos().size()));

            try {
                mGlideManager.using(new StreamModelLoader<Integer>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(final Integer model, int width, int height) {
                        return new PrivacyByteFetcher(mContext, model, MediaUtils.MEDIA_TYPE_VIDEO);
                    }
                }).load(albumVideo.getVideos().get(0).getId()).asBitmap().listener(new RequestListener<Integer, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The tint comes from MediaUtils.createCoverColor applied to the loaded
                        // cover and colours the whole tile.
                        itemView.setBackgroundColor(MediaUtils.createCoverColor(resource));
                        // Returning false in both callbacks leaves Glide's default handling in
                        // place, so the bitmap still goes into mCover.
                        return false;
                    }
                }).into(mCover);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            if(mItemClickListener != null){
                mItemClickListener.onRvItemClick(v, getLayoutPosition());
            }
        }
    }
}
