/*
 * Feeds a ViewPager with full-screen pages, one per PeepPhoto, each inflated from
 * peep_display_item and passed to the presenter to load its image. The adapter keeps its own copy
 * of the list, filled by the constructor and replaced by setItemData; getItemPosition answers
 * POSITION_NONE, so after a replace every live page is rebuilt rather than reused. Each origin
 * path handed to the presenter is recorded in mShownPaths, and release() walks that record,
 * encrypting each file, then empties it. Clicks on the image go to the listener set through
 * setPagerItemClickListener, with the page index.
 */
package com.alsatec.galleryvault.peep.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestManager;
import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.view.TouchImageView;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.galleryvault.peep.mvp.PeepPhotoPresenterImpl;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 显示摄影机图片适配器
 * 显示所有摄影机图片
 **/

public class PeepPageAdapter extends PagerAdapter {

    private RequestManager mGlideManager;
    private Context mContext;

    private PeepPhotoPresenterImpl mPeepPhotoPresenter;
    /**
     * Filled by copying from the caller's list, so later changes to that list reach the pager only
     * through setItemData.
     */
    private List<PeepPhoto> mPeepPhotoList = new ArrayList<>();
    /**
     * Paths decrypted to be shown, each once; release() encrypts them again.
     */
    private List<String> mShownPaths = new ArrayList<>();

    /**
     * Read once at construction; disPlayPhoto halves both for the load size.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Reassigned by each instantiateItem call, so these hold the views of the most recently built
     * page.
     */
    TouchImageView mPhotoImage;
    ImageView mPhotoLogo;
    TextView mPhotoLogoText;

    private LayoutInflater mInflater;
    private OnPagerItemClickListener itemClickListener;

    public PeepPageAdapter(Context context, List<PeepPhoto> peepPhotoList) {
        mContext = context;
        mPeepPhotoList.clear();
        mPeepPhotoList.addAll(peepPhotoList);

        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mInflater = LayoutInflater.from(context);
        mPeepPhotoPresenter = new PeepPhotoPresenterImpl(context.getApplicationContext());
        // Lowers the memory budget of the shared Glide instance, which affects every later Glide
        // load in the process, not only this pager.
        Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
        mGlideManager = Glide.with(context);

    }

    @Override
    public int getCount() {
        return mPeepPhotoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the container below, and that same
        // view is returned as the page key that isViewFromObject compares by identity.
        View view = mInflater.inflate(R.layout.peep_display_item, container, false);
        mPhotoImage = (TouchImageView) view.findViewById(R.id.peep_photo_image);

        mPhotoLogo = (ImageView)view.findViewById(R.id.peep_photo_logo);
        mPhotoLogoText = (TextView) view.findViewById(R.id.peep_logo_text);

        // position is captured as final, so a click reports the index this page was built for.
        mPhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onPagerItemClick(v, position);
                }
            }
        });
        disPlayPhoto(mPhotoImage, position);
        container.addView(view);
        return view;
    }

    /**
     * 固定返回-2(POSITION_NONE),保证viewpager每次刷新数据
     *
     * @param object
     * @return 当前item的position
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private void disPlayPhoto(final View imageView, final int position) {

        // The caller must pass an ImageView or the cast throws; instantiateItem passes the
        // TouchImageView.
        ImageView photo = (ImageView) imageView;

        PeepPhoto peepPhoto = mPeepPhotoList.get(position);

        // The stored file is encrypted: the presenter decrypts it before loading it, at half the
        // screen size in each dimension (a 1080x1920 screen gives a 540x960 request).
        mPeepPhotoPresenter.displayPeepPhoto(peepPhoto.getOriginPath(), photo, mScreenWidth / 2, mScreenHeight / 2);
        // Pages are rebuilt on every refresh and when swiped back into range, so this check is
        // what keeps a path from being recorded twice.
        if (!mShownPaths.contains(peepPhoto.getOriginPath())) {
            mShownPaths.add(peepPhoto.getOriginPath());
        }

    }

    public void setPagerItemClickListener(OnPagerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnPagerItemClickListener {
        void onPagerItemClick(View view, int position);
    }

    /**
     * Replaces the contents in place; with POSITION_NONE, notifyDataSetChanged makes the pager
     * drop and recreate all live pages.
     */
    public void setItemData(List<PeepPhoto> peepPhotos) {
        mPeepPhotoList.clear();
        mPeepPhotoList.addAll(peepPhotos);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
     */
    public PeepPhoto getItem(int currentPosition) {
        return mPeepPhotoList.get(currentPosition);
    }

    /**
     * Encrypts the shown photos again, as they are stored.
     */
    public void release(){
        // The list is cleared only after the loop, so a second call with nothing shown in between
        // encrypts nothing.
        for (String path : mShownPaths) {
            FileCryptor.encryptFile(path, null);
        }
        mShownPaths.clear();
    }
}
