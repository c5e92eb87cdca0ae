/*
 * Shows a list of PrivacyVideo entries as video_listitem rows with name, formatted size, duration
 * text and a thumbnail. The list, SelectionManager and click listener come in through setters that
 * only store references and never notify, so the caller must refresh the adapter after changing
 * them. On each bind a VideoViewHolder fills its views, asks Glide for a thumbnail through a
 * decoder that reads the system video thumbnail store, sets the check icon from the selection
 * state, and forwards taps with its layout position.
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
import com.alsatec.galleryvault.media.Photo.SelectionManager;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;

import java.io.IOException;
import java.util.List;

public class AlbumVideoAdapter extends RecyclerView.Adapter<AlbumVideoAdapter.VideoViewHolder> {

    private RequestManager mGlideManager;
    private Context mContext;
    /**
     * Held by reference, not copied; null until setVideoDatas runs, which getItemCount reports as
     * 0 rows.
     */
    private List<PrivacyVideo> mVideoDatas;
    /**
     * Must be set before any row is bound, because updateChooseIconState reads it on every bind.
     */
    private SelectionManager mSelectManager;
    private OnRvItemClickListener mItemClickListener;

    public AlbumVideoAdapter(Context context)    {

        mGlideManager = Glide.with(context);
        mContext = context;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_listitem, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        PrivacyVideo video = mVideoDatas.get(position);
        holder.updataVideo(video);
        holder.updateChooseIconState(position);
    }

    @Override
    public int getItemCount() {
        return mVideoDatas == null ? 0 : mVideoDatas.size();
    }
    public void setVideoDatas(List<PrivacyVideo> videos){
        mVideoDatas = videos;
    }

    public PrivacyVideo getVideoDataAt(int pos) {
        // Returns null when no list is set or it is empty; otherwise pos must be in range, as
        // List.get throws for index 5 in a 5-element list.
        return mVideoDatas == null || mVideoDatas.isEmpty() ? null : mVideoDatas.get(pos);
    }

    public void setItemClickListener(OnRvItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    public void setSelectManager(SelectionManager selectManager) {
        mSelectManager = selectManager;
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
            // Colours are read once, when the holder is created, so holders already made keep
            // their colours after a theme change until RecyclerView creates new ones.
            setTheme();
        }

        private void setTheme() {
            ThemeData theme = ThemeUtils.getTheme(mContext);
            mTitleView.setTextColor(theme.getItemTitleColor());
            mFileSizeView.setTextColor(theme.getItemSubTitleColor());
            mDurationView.setTextColor(theme.getItemSubTitleColor());
        }

        /**
         * The parameter is final because the anonymous decoder below captures it to look up this
         * video's id and path.
         */
        public void updataVideo(final PrivacyVideo video) {

            mTitleView.setText(video.getDisplayName());
            String fileSize = Formatter.formatFileSize(mContext, video.getSize());
            mFileSizeView.setText(fileSize);
            mDurationView.setText(MediaUtils.stringForTimeOptimized(video.getDurations()));

            try {
                mGlideManager.load(video.getSourcePath())
                .asBitmap()
                .decoder(new ResourceDecoder<ImageVideoWrapper, Bitmap>(){
                    @Override
                    public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
                        Bitmap videoThumbnail = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), video.getId(), MediaStore.Video.Thumbnails.MINI_KIND, new BitmapFactory.Options());
                        if (videoThumbnail == null) {
                            videoThumbnail = ThumbnailUtils.createVideoThumbnail(video.getSourcePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        }
                        // Wrapping with Glide's bitmap pool lets Glide return the bitmap to the
                        // pool when the resource is released.
                        return BitmapResource.obtain(videoThumbnail, Glide.get(mContext).getBitmapPool());

                    }
                    @Override
                    public String getId() {
                        // Cache key for decoded results, path followed by id: path "a.mp4" with id
                        // 42 gives "a.mp442".
                        return video.getSourcePath() + video.getId();
                    }
                })
                .placeholder(R.drawable.ic_video_loading)
                .into(mIcon);

            } catch (Exception e){
                e.printStackTrace();
            }

        }

        public void updateChooseIconState(int position) {
            // The icon shows only when selection mode is on and this position is selected;
            // otherwise it is GONE and takes no space.
            if(mSelectManager.isInSelectionMode() && mSelectManager.isSelected(position)){
                mChooseIcon.setVisibility(View.VISIBLE);
            }else{
                mChooseIcon.setVisibility(View.GONE);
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
            // Returning true consumes the long press, so no click follows it, even when no
            // listener is set.
            return true;
        }
    }
}
