package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.util.PrivacyByteFetcher;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoPageAdapter extends PagerAdapter implements View.OnClickListener {
    private static final String TAG = "PhotoPageAdapter";
    private Context mContext;
    /**
     * Starts as an empty list, so getCount is 0 before setVideos.
     */
    private List<PrivacyVideo> mVideos = new ArrayList<>();
    private OnPagerItemClickListener itemClickListener;
    private RequestManager mGlideManager;

    public VideoPageAdapter(Context context) {
        this.mContext = context;
        mGlideManager = Glide.with(mContext);
    }

    @Override
    public int getCount() {
        return mVideos == null ? 0 : mVideos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is enough
        // here.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
        // so setVideos always redraws.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so removing it undoes the addView in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without being attached, then added to the container by hand, as
        // PagerAdapter requires.
        View view = LayoutInflater.from(mContext).inflate(R.layout.photo_page_item, container, false);
        container.addView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_big_photo);
        ImageView play = (ImageView) view.findViewById(R.id.video_play);
        play.setVisibility(View.VISIBLE);
        // The tag lets the click listener get the PrivacyVideo from the play view alone.
        play.setTag(mVideos.get(position));
        play.setOnClickListener(this);
        imageView.setOnClickListener(this);
        displayImage(imageView, position);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onPagerItemClick(view);
        }
    }

    private void displayImage(View view, int position) {
        ImageView imageView = (ImageView) view;
        PrivacyVideo video = mVideos.get(position);
        try {
            // A one-off stream loader: Glide passes the Integer model (the video id) to a
            // PrivacyByteFetcher, which reads the stored bytes as video media. dontTransform shows
            // the decoded bitmap without scaling or cropping.
            mGlideManager.using(new StreamModelLoader<Integer>() {
                @Override
                public DataFetcher<InputStream> getResourceFetcher(Integer id, int width, int height) {
                    return new PrivacyByteFetcher(mContext, id, MediaUtils.MEDIA_TYPE_VIDEO);
                }
            })
                    .load(video.getId())
                    .asBitmap()
                    .dontTransform()
                    .into(imageView);

        } catch (Exception e) {
            // A failure while starting the request is only printed, and that page stays without an
            // image.
            e.printStackTrace();
        }
    }

    public void setVideos(List<PrivacyVideo> videos) {
        this.mVideos = videos;
        notifyDataSetChanged();
    }

    public PrivacyVideo getItem(int currentPosition) {
        // There is no bounds check, so an out-of-range position throws.
        return mVideos.get(currentPosition);
    }

    public void setPagerItemClickListener(OnPagerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnPagerItemClickListener {
        void onPagerItemClick(View view);
    }

    public void release() {
        mVideos = null;
        mContext = null;
        if (mGlideManager != null) {
            mGlideManager.onStop();
            mGlideManager = null;
        }
    }
}
