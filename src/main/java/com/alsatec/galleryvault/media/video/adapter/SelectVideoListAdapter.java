/*
 * Lists videos in a RecyclerView, each row showing name, formatted size, duration, a thumbnail and
 * a check mark, and keeps a separate list of selected videos. The caller supplies rows with
 * setVideoDatas and a click listener; each holder forwards clicks with its layout position. The
 * caller then calls addToSelected or removeFromSelected and must notify the adapter itself,
 * because only clearSelected triggers a redraw. onBindViewHolder reads the selection to show or
 * hide the check mark. release stops the Glide manager and nulls the shared lists, context and
 * listener, so the adapter must not be used afterwards.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectVideoListAdapter extends RecyclerView.Adapter {
    private Context mContext;

    private List<PrivacyVideo> mVideoDatas;
    /**
     * Selected videos, matched by List.contains and so by PrivacyVideo.equals; addToSelected keeps
     * duplicates out.
     */
    private List<PrivacyVideo> mSelectVideos = new ArrayList<>();
    private OnRvItemClickListener itemClickListener;
    /**
     * Glide requests for thumbnails are tied to this manager, which release stops.
     */
    private RequestManager mGlideManager;

    public SelectVideoListAdapter(Context context) {
        this.mContext = context;
        mGlideManager = Glide.with(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_listitem, parent, false);
        return new SelectVideoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectVideoHolder videoHolder = (SelectVideoHolder) holder;
        videoHolder.updateItem(mVideoDatas.get(position));
        // The check mark is set on every bind because recycled holders keep the visibility left by
        // their previous row.
        updateChooseState(videoHolder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        SelectVideoHolder videoHolder = (SelectVideoHolder) holder;
        // Cancels any pending thumbnail load for the recycled view, so a late result cannot land
        // on the row that reuses it.
        Glide.clear(videoHolder.mIcon);
    }

    @Override
    public int getItemCount() {
        // Before setVideoDatas, or after release, the list shows as empty.
        return mVideoDatas == null ? 0 : mVideoDatas.size();
    }

    private class SelectVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mIcon;
        TextView mTitleView;
        TextView mFileSizeView;
        TextView mDurationView;
        ImageView mChooseIcon;

        public SelectVideoHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mIcon = (ImageView) itemView.findViewById(R.id.item_icon);
            mTitleView = (TextView) itemView.findViewById(R.id.item_title);
            // The formatted file size is written into the view with id item_date.
            mFileSizeView = (TextView) itemView.findViewById(R.id.item_date);
            mDurationView = (TextView) itemView.findViewById(R.id.item_duration);
            mChooseIcon = (ImageView) itemView.findViewById(R.id.choose_icon);
            // The theme colours are applied once, when the holder is created, not on each bind.
            setTheme();
        }

        private void setTheme() {
            ThemeData themeData = ThemeUtils.getTheme(mContext);
            mTitleView.setTextColor(themeData.getItemTitleColor());
            mFileSizeView.setTextColor(themeData.getItemSubTitleColor());
        }

        public void updateItem(final PrivacyVideo videoData) {
            mTitleView.setText(videoData.getDisplayName());
            mFileSizeView.setText(getFormatFileSize(videoData.getSize()));
            mDurationView.setText(getFormatTime(videoData.getDurations()));
            // The File model only starts the request; the custom decoder ignores the loaded source
            // and builds the thumbnail from the video's MediaStore id.
            mGlideManager.load(new File(videoData.getSourcePath()))
                    .asBitmap()
                    .decoder(new ResourceDecoder<ImageVideoWrapper, Bitmap>() {
                        @Override
                        public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height)
                                throws IOException {
                            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),
                                    videoData.getId(), MediaStore.Video.Thumbnails.MINI_KIND,
                                    new BitmapFactory.Options());
                            // When MediaStore has no stored thumbnail for the id, one is created
                            // from the video file at its source path.
                            if (bitmap == null) {
                                bitmap = ThumbnailUtils.createVideoThumbnail(videoData.getSourcePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            }
                            return BitmapResource.obtain(bitmap, Glide.get(mContext).getBitmapPool());
                        }

                        @Override
                        public String getId() {
                            // Glide's cache key for the decoded thumbnail, so that different
                            // videos never share an entry; for example path "/v/a.mp4" and id 7
                            // give "/v/a.mp47".
                            return videoData.getSourcePath() + videoData.getId();
                        }
                    })
                    .placeholder(R.drawable.ic_video_loading)
                    .into(mIcon);
        }


        private String getFormatFileSize(long size) {
            return Formatter.formatFileSize(mContext, size);
        }

        private String getFormatTime(long millis) {
            return MediaUtils.getFormatTime(millis);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The layout position is reported, and the caller uses it as an index into the
                // same data list.
                itemClickListener.onRvItemClick(view, getLayoutPosition());
            }
        }
    }

    public void addToSelected(int position) {
        // The contains check stops the same video from being added twice. The null check returns
        // early after release has nulled the list.
        if (mSelectVideos != null && !mSelectVideos.contains(mVideoDatas.get(position))) {
            mSelectVideos.add(mVideoDatas.get(position));
        }
    }

    public void removeFromSelected(int position) {
        if (mSelectVideos != null && mSelectVideos.contains(mVideoDatas.get(position))) {
            mSelectVideos.remove(mVideoDatas.get(position));
        }
    }

    public boolean isSelected(int position) {
        // An empty selection returns false without reading mVideoDatas.
        if (mSelectVideos != null && !mSelectVideos.isEmpty()) {
            return mSelectVideos.contains(mVideoDatas.get(position));
        }
        return false;
    }

    private void updateChooseState(SelectVideoHolder holder, int position) {
        if (isSelected(position)) {
            holder.mChooseIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE hides the check mark without leaving space for it.
            holder.mChooseIcon.setVisibility(View.GONE);
        }
    }

    public void setVideoDatas(List<PrivacyVideo> videoDatas) {
        // Does not notify the adapter, so the caller must refresh the list after setting new data.
        this.mVideoDatas = videoDatas;
    }

    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<PrivacyVideo> getSelectVideos() {
        // Returns the live selection list, so changes the caller makes to it affect this adapter.
        return mSelectVideos;
    }

    public void clearSelected() {
        mSelectVideos.clear();
        // Every row is redrawn so that all check marks disappear.
        notifyDataSetChanged();
    }

    public void release() {
        if (mGlideManager != null) {
            mGlideManager.onStop();
            mGlideManager = null;
        }
        if (mSelectVideos != null) {
            mSelectVideos.clear();
            mSelectVideos = null;
        }
        mVideoDatas = null;
        mContext = null;
        itemClickListener = null;
    }
}
