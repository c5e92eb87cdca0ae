/*
 * Shows PrivacyVideo entries as video_listitem rows, loading each thumbnail by media id through a
 * PrivacyByteFetcher built for MEDIA_TYPE_VIDEO. The caller supplies the list, SelectionManager
 * and click listener through setters and must refresh the adapter itself. Each bind starts the
 * thumbnail load, fills the text and sets the check icon. release drops every reference and stops
 * the Glide manager, after which the adapter must not be bound again.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.SelectionManager;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.util.PrivacyByteFetcher;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PrivacyVideoAdapter extends RecyclerView.Adapter {

    private static final String TAG = "MainGridAdapter";
    /**
     * Starts empty so getItemCount is 0 before setMediaData; setMediaData only replaces the
     * reference, and a null list also counts as 0.
     */
    private List<PrivacyVideo> mMedias = new ArrayList<PrivacyVideo>();
    private Context mContext;
    private RequestManager mGlideManager;
    private SelectionManager mSelectionManager;
    private OnRvItemClickListener mItemClickListener;

    public PrivacyVideoAdapter(Context context) {
        this.mContext = context;
        mGlideManager = Glide.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.video_listitem, parent, false);
        return new VideoViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates VideoViewHolder, there being
        // a single view type.
        VideoViewHolder videoViewHolder = (VideoViewHolder)holder;
        videoViewHolder.updataVideo(mMedias.get(position));
        videoViewHolder.updateChooseIconState(position);
    }

    @Override
    public int getItemCount() {
        return mMedias == null ? 0 : mMedias.size();
    }

    public void setMediaData(List<PrivacyVideo> medias) {
        this.mMedias = medias;
    }

    public void setSelectionManager(SelectionManager selectionManager) {
        this.mSelectionManager = selectionManager;
    }

    public void setItemClickListener(OnRvItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    public PrivacyVideo getMediaAt(int pos) {
        // Null for a missing or empty list; otherwise pos must be within range.
        return mMedias == null || mMedias.isEmpty() ? null :mMedias.get(pos);
    }

    /**
     * Binds read mContext and mSelectionManager, which this nulls, so call it only once the
     * adapter will not be bound again.
     */
    public void release() {

        mContext = null;
        mSelectionManager = null;
        mItemClickListener = null;
        mMedias = null;
        if (mGlideManager != null){
            // onStop pauses this manager's requests before its reference is dropped.
            mGlideManager.onStop();
            mGlideManager = null;
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        ImageView mIcon;
        TextView mTitleView;
        TextView mFileSizeView;
        TextView mDurationView;
        ImageView mChooseIcon;

        VideoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mIcon = (ImageView) itemView.findViewById(R.id.item_icon);
            mTitleView = (TextView) itemView.findViewById(R.id.item_title);
            mFileSizeView = (TextView) itemView.findViewById(R.id.item_date);
            mDurationView = (TextView) itemView.findViewById(R.id.item_duration);
            mChooseIcon = (ImageView)itemView.findViewById(R.id.choose_icon);
            // Colours are applied once per holder, at creation, not on each bind.
            setTheme();
        }

        private void setTheme() {
            ThemeData theme = ThemeUtils.getTheme(mContext);
            mTitleView.setTextColor(theme.getItemTitleColor());
            mFileSizeView.setTextColor(theme.getItemSubTitleColor());
            mDurationView.setTextColor(theme.getItemSubTitleColor());
        }

        public void updataVideo(PrivacyVideo media) {

            displayThumb(media, mIcon);

            mTitleView.setText(media.getDisplayName());
            String fileSize = Formatter.formatFileSize(mContext, media.getSize());
            mFileSizeView.setText(fileSize);
            mDurationView.setText(MediaUtils.stringForTimeOptimized(media.getDurations()));
        }

        public void updateChooseIconState(int position) {
            // Icon shows only in selection mode for a selected position; GONE otherwise.
            if(mSelectionManager.isInSelectionMode() && mSelectionManager.isSelected(position)){
                mChooseIcon.setVisibility(View.VISIBLE);
            }else{
                mChooseIcon.setVisibility(View.GONE);
            }
        }

        private void displayThumb(PrivacyVideo media, ImageView imageView) {

            try {
                // A new loader is built on each bind; the Integer media id passed to load is the
                // model Glide keys the request on, and the loader hands it to PrivacyByteFetcher
                // along with the context and video media type.
                mGlideManager.using(new StreamModelLoader<Integer>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(final Integer model, int width, int height) {
                        return new PrivacyByteFetcher(mContext, model, MediaUtils.MEDIA_TYPE_VIDEO);
                    }
                }).load(media.getId()).asBitmap().into(imageView);
            } catch (Exception e) {
                // Setup errors are only printed; because they are caught here, updataVideo still
                // sets the row's text afterwards.
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            if(mItemClickListener != null){
                mItemClickListener.onRvItemClick(v, getLayoutPosition());
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if(mItemClickListener != null){
                mItemClickListener.onRvItemLongClick(v, getLayoutPosition());
            }
            // Consumes the long press so no click follows it.
            return true;
        }
    }

}
