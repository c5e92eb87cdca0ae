/*
 * Adapter for the photo strip on the peep message card. setPeepMsgDatas copies the list and splits
 * the screen width, minus both side margins, evenly among at most three columns. setPeepMsgDatas
 * must run before binding because mWidth is zero until then. Binding loads only the first three
 * photos through Glide, decrypting an encrypted file first. When four or more photos exist, it
 * lays a cover over the third. A tap on a photo view goes to the registered listener.
 */
package com.alsatec.galleryvault.peep.msg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.peep.utils.CropImageView;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;

import java.util.ArrayList;
import java.util.List;

public class PeepMsgAdapter extends RecyclerView.Adapter<PeepMsgAdapter.PeepMsgViewHolder> {

    private static final String TAG = "PeepMsgAdapter";
    private OnRvItemClickListener mOnRvItemClickListener;
    private List<PeepPhoto> mPeepPhotos = new ArrayList<>();
    private RequestManager mGlideManager;
    private Context mContext;
    /**
     * Fixed item height from a dimension. The width is computed per data set.
     */
    private int mHeight;
    private int mScreenWidth;
    private int mWidth;
    /**
     * Applied to both sides when computing the column width.
     */
    private int mMsgLayoutMarginLeft;

    public PeepMsgAdapter(Context context, int screenWidth) {
        mContext = context;
        mScreenWidth = screenWidth;
        mHeight = context.getResources().getDimensionPixelSize(R.dimen.peep_warining_photo_height);
        mMsgLayoutMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.peep_msg_layout_margin_left);
        mGlideManager = Glide.with(context);
    }

    @Override
    public PeepMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the XML root's layout params are dropped. The image views are sized
        // explicitly during binding instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.peep_msg_listtem, null);
        return new PeepMsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PeepMsgViewHolder holder, int position) {
        holder.disPlayMsgPhoto(position);
    }

    @Override
    public int getItemCount() {
        return mPeepPhotos.size();
    }

    private void displayPhoto(String orgPhotoPath, ImageView itemPhoto) {
        try {
            // An encrypted file goes through FileCryptor.decryptFile before Glide loads the same
            // path.
            if (FileCryptor.isEncrypted(orgPhotoPath)) {
                FileCryptor.decryptFile(orgPhotoPath, null);
            }
            // Uses FrameLayout params, so the image's parent in the item layout must be a
            // FrameLayout.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(mWidth, mHeight);
            itemPhoto.setLayoutParams(imageParams);
            Log.d(TAG, "displayPhoto: path=" + orgPhotoPath);
            Log.d(TAG, "displayPhoto: mWidth=" + mWidth);
            // DiskCacheStrategy.RESULT makes Glide cache only the resized result, not the source
            // file.
            mGlideManager.load(orgPhotoPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(itemPhoto);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPeepMsgDatas(List<PeepPhoto> peepPhotos) {
        mPeepPhotos.clear();
        mPeepPhotos.addAll(peepPhotos);
        int size = peepPhotos.size();
        // Example: with 5 photos, columns is 3. A 1080 px screen with 30 px margins gives (1080 -
        // 60) / 3 = 340 px per photo. An empty list makes columns 0, and the integer division
        // throws ArithmeticException.
        int columns = size <= 3 ? size : 3;
        mWidth = (mScreenWidth - mMsgLayoutMarginLeft * 2) / columns;
        // A full refresh, because both the items and the width may have changed.
        notifyDataSetChanged();
    }

    public void setOnRvItemOnClickListener(OnRvItemClickListener onRvItemOnClickListener) {
        mOnRvItemClickListener = onRvItemOnClickListener;
    }

    class PeepMsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CropImageView msgItemPhoto;
        private ImageView msgItemCover;

        public PeepMsgViewHolder(View itemView) {
            super(itemView);
            msgItemPhoto = (CropImageView) itemView.findViewById(R.id.msg_item_photo);
            msgItemCover = (ImageView) itemView.findViewById(R.id.msg_item_cover);
            // Only the photo view gets this listener, not the cover.
            msgItemPhoto.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnRvItemClickListener != null) {
                // Passes the layout position, which is the index into mPeepPhotos for this strip.
                mOnRvItemClickListener.onRvItemClick(v, getLayoutPosition());
            }
        }

        private void disPlayMsgPhoto(int position) {
            // Positions from 3 on are not bound, so at most three photos are loaded.
            if (position <= 2) {
                PeepPhoto peepPhoto = mPeepPhotos.get(position);
                displayPhoto(peepPhoto.getOriginPath(), msgItemPhoto);
                // the third photo gets a cover when more photos are hidden
                if (position == 2 && getItemCount() >= 4) {
                    // The cover gets the same size as the photo, so it covers it exactly.
                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(mWidth, mHeight);
                    msgItemCover.setLayoutParams(imageParams);
                    msgItemCover.setVisibility(View.VISIBLE);

                }
            }
        }
    }
}
