/*
 * Backs the camera home list: a RecyclerView adapter whose rows show each PeepPhoto's image
 * through the presenter and its add time formatted with the device's date and time formats. The
 * adapter owns its list, replaces it wholesale in setPeepPhotoList, and the view holder reads it
 * by position at bind time. Clicks on the image are forwarded with the holder's layout position to
 * the OnRvItemClickListener. release() stops the Glide request manager and drops the list and
 * listener, after which getItemCount reports 0.
 */
package com.alsatec.galleryvault.peep.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoPresenterImpl;
import com.alsatec.galleryvault.peep.utils.CropImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description: 摄影机首页的适配器
 **/

public class PeepPhotoAdapter extends RecyclerView.Adapter<PeepPhotoAdapter.PeepPhotoViewHolder> {

    private static final String TAG = "PeepPhotoAdapter";

    private Context mContext;
    private List<PeepPhoto> mPeepPhotoList;
    private OnRvItemClickListener mOnRvItemClickListener;
    private int mScreenWidth;
    private RequestManager mGlideManager;
    private PeepPhotoPresenterImpl mPeepPhotoPresenter;
    /**
     * Fixed load size read from dimension resources, used for every row regardless of the layout
     * size disPlayPhoto gives the view.
     */
    private int mGlideOrrideWidth;
    private int mGlideOrrideHeight;

    public PeepPhotoAdapter(Context context) {
        mContext = context;
        mPeepPhotoPresenter = new PeepPhotoPresenterImpl(context.getApplicationContext());
        mGlideManager = Glide.with(context);
        mPeepPhotoList = new ArrayList<>();
        mGlideOrrideWidth = mContext.getResources().getDimensionPixelSize(R.dimen.peep_photo_width);
        mGlideOrrideHeight = mContext.getResources().getDimensionPixelSize(R.dimen.glide_override_height);
    }

    /**
     * dateTime is epoch milliseconds, as Date expects; the result is the device-format date, a
     * space, then the device-format time.
     */
    public static String formatDateString(Context context, long dateTime) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(dateTime);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }


    @Override
    public PeepPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.peep_home_listitem,
                parent, false);
        return new PeepPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PeepPhotoViewHolder holder, int position) {
        holder.disPlayPhoto(position);

    }

    @Override
    public int getItemCount() {
        // The null check covers the state after release(), which sets the list to null.
        return mPeepPhotoList == null ? 0 : mPeepPhotoList.size();
    }

    class PeepPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CropImageView mPeepPhoto;
        private TextView mPeepPhotoTime;

        public PeepPhotoViewHolder(View itemView) {
            super(itemView);
            mPeepPhoto = (CropImageView) itemView.findViewById(R.id.peep_photo);
            mPeepPhotoTime = (TextView) itemView.findViewById(R.id.peep_photo_time);
            // The holder is the listener so the position is looked up when the click happens, not
            // fixed at bind time.
            mPeepPhoto.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnRvItemClickListener != null) {
                // getLayoutPosition gives the row's current place, which can differ from the bound
                // position if items moved since binding.
                mOnRvItemClickListener.onRvItemClick(v, getLayoutPosition());
            }
        }

        public void disPlayPhoto(int position) {
            Log.d(TAG, "disPlayPhoto: position=" + position);

            PeepPhoto peepPhoto = mPeepPhotoList.get(position);
            // Screen width and row height are read again on every bind; the image gets half the
            // screen width, e.g. 540 px on a 1080 px screen.
            mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int mPhotoHeight = mContext.getResources().getDimensionPixelSize(R.dimen.peep_first_photo_height);
            String path = peepPhoto.getOriginPath();

            Log.d(TAG, "disPlayPhoto: mScreenWidth=" + mScreenWidth);
            Log.d(TAG, "disPlayPhoto: mPhotoHeight=" + mPhotoHeight);
            Log.d(TAG, "disPlayPhoto: path=" + path);

            // FrameLayout params, so the image's parent in peep_home_listitem has to be a
            // FrameLayout.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    mScreenWidth / 2,
                    mPhotoHeight
            );
            mPeepPhoto.setLayoutParams(params);
            mPeepPhotoPresenter.displayPeepPhoto(path, mPeepPhoto, mGlideOrrideWidth,
                    mGlideOrrideHeight);

            String addDate = PeepPhotoAdapter.formatDateString(mContext,
                    peepPhoto.getDateAdded());
            mPeepPhotoTime.setText(addDate);
        }
    }

    /**
     * Builds a palette of at most 8 colors from the bitmap. Opaque blue is the fallback, replaced
     * by the dark muted swatch if one exists, and that is in turn replaced by the vibrant swatch
     * if one exists, so vibrant wins when both are present.
     */
    private int createCoverColor(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap)
                .maximumColorCount(8)
                .generate();

        int color = 0xff0000ff;
        color = palette.getDarkMutedColor(color);
        color = palette.getVibrantColor(color);

        return color;
    }

    public void setOnRvItemOnClickListener(OnRvItemClickListener mOnRvItemClickListener) {
        this.mOnRvItemClickListener = mOnRvItemClickListener;

    }

    /**
     * Copies into the existing list, so the caller's later changes to its own list don't show
     * until the next call.
     */
    public void setPeepPhotoList(List<PeepPhoto> peepPhotoList) {
        mPeepPhotoList.clear();
        mPeepPhotoList.addAll(peepPhotoList);
        notifyDataSetChanged();
    }

    public void release() {
        if (mGlideManager != null) {
            // onStop pauses this manager's Glide requests; the field is then nulled so the manager
            // is not used again.
            mGlideManager.onStop();
            mGlideManager = null;
        }

        if (mPeepPhotoList != null) {
            if (!mPeepPhotoList.isEmpty()) {
                mPeepPhotoList.clear();
            }
            mPeepPhotoList = null;
        }

        mOnRvItemClickListener = null;
    }
}
