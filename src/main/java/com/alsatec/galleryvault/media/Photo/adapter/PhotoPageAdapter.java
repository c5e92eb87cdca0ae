/*
 * Supplies full-size photo pages to a ViewPager, one inflated page per PrivacyPhoto, and hands the
 * actual image drawing to the presenter. It records the privacy path of each photo it displays and
 * passes that list to the presenter's encryptDisplayPhoto when released. Every page reports
 * POSITION_NONE, so a call to setImages rebuilds all live pages. Destroyed pages have their Glide
 * request cleared.
 */
package com.alsatec.galleryvault.media.Photo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.presenter.PhotoPresenter;
import com.alsatec.galleryvault.media.Photo.view.TouchImageView;
import com.alsatec.galleryvault.media.mvp.MediaMvp;

import java.util.ArrayList;
import java.util.List;

public class PhotoPageAdapter extends PagerAdapter {
    private final static String TAG = "PhotoPageAdapter";
    private List<PrivacyPhoto> mImages;
    private List<String> mDecryptedPhotos;

    private PhotoPresenter mPresenter;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnPagerItemClickListener itemClickListener;

    public PhotoPageAdapter(Context context, MediaMvp.PhotoPresenter presenter) {

        this.mImages = new ArrayList<>();
        this.mDecryptedPhotos = new ArrayList<>();
        this.mContext = context;
        // The presenter must be the concrete PhotoPresenter, otherwise this cast throws
        // ClassCastException.
        this.mPresenter = (PhotoPresenter) presenter;

        this.mInflater = LayoutInflater.from(context);
        // Lowers the memory category of the whole Glide instance, not just of this adapter.
        Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no page keeps its position, so notifyDataSetChanged destroys and
        // re-creates every page.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        try {
            // Clearing the request on the page's image view stops its load once the page is gone;
            // failures are only printed.
            Glide.clear((View) ((View) object).findViewById(R.id.image_view_big_photo));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = mInflater.inflate(R.layout.photo_page_item, container, false);
        TouchImageView photoView = (TouchImageView) view.findViewById(R.id.image_view_big_photo);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The position comes from the instantiateItem call that built this page, not
                    // from a lookup at click time.
                    itemClickListener.onPagerItemClick(view, position);
                }
            }
        });
        displayImage(photoView, position);

        container.addView(view);

        return view;
    }

    private void displayImage(View view, final int position) {

        ImageView imageView = (ImageView) view;
        PrivacyPhoto image = mImages.get(position);

        try {
            // The path is recorded only if displayPhoto returns without throwing, and the contains
            // check keeps each path listed once.
            mPresenter.displayPhoto(image, imageView, position);
            if (!mDecryptedPhotos.contains(mImages.get(position).getPrivacyPath())) {
                mDecryptedPhotos.add(mImages.get(position).getPrivacyPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImages(List<PrivacyPhoto> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    public PrivacyPhoto getItem(int currentPosition) {
        return mImages.get(currentPosition);
    }

    public void setPagerItemClickListener(OnPagerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnPagerItemClickListener {
        void onPagerItemClick(View view, int position);
    }

    public void release() {
        // Hands every path displayed so far to the presenter. Afterwards the images, presenter and
        // inflater are null, so no more pages can be built.
        mPresenter.encryptDisplayPhoto(mDecryptedPhotos);

        mImages = null;

        mContext = null;
        mPresenter = null;
        this.mInflater = null;
    }
}
