/*
 * Shows the hidden photos grouped by album in a two-column grid. The presenter is created in
 * onCreate, and onViewCreated asks it to load albums. Results come back through
 * setPrivacyAlbumPhotoData, which switches between the empty tip and the list. Tapping an album
 * opens PrivacyAlbumActivity for the folder of that album's first photo. The presenter and adapter
 * are released together in onDetach.
 */
package com.alsatec.galleryvault.media.Photo.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.adapter.PrivacyPhotoAlbumSetAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbumPhoto;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.presenter.PhotoPresenter;
import com.alsatec.galleryvault.media.PrivMediaAlbumSetFragment;
import com.alsatec.galleryvault.media.PrivacyAlbumActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.animation.recyclerview.ScaleInAnimator;
import com.alsatec.tools_privacyspacy.widget.GridItemDecoration;

import java.io.File;
import java.util.List;

public class PrivPhotoAlbumSetFragment extends PrivMediaAlbumSetFragment implements MediaMvp.PhotoView,
        OnRvItemClickListener {
    private MediaMvp.PhotoPresenter mPresenter;
    private PrivacyPhotoAlbumSetAdapter mAdapter;

    public static PrivPhotoAlbumSetFragment newInstance() {
        return new PrivPhotoAlbumSetFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onViewCreated, which calls it straight away.
        mPresenter = new PhotoPresenter(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter answers through setPrivacyAlbumPhotoData. The other PhotoView callbacks
        // are empty here, so they change nothing on this screen.
        mPresenter.loadPrivacyAlbumPhoto(null, "album_all");
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_media_photo_empty);
        // The relative variant puts the icon in the top slot, above the tip text.
        mEmptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        mEmptyView.setText(R.string.photo_privacy_empty_tip);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mAdapter = new PrivacyPhotoAlbumSetAdapter(getActivity());
        mAdapter.setItemClickListener(this);
        mRvList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        // The decoration and the animator are set before any data arrives, so the first update is
        // already spaced and animated.
        mRvList.addItemDecoration(new GridItemDecoration(8));
        mRvList.setLayoutManager(layoutManager);
        mRvList.setAdapter(mAdapter);
        mRvList.setItemAnimator(new ScaleInAnimator(new DecelerateInterpolator()));
        OverScrollDecoratorHelper.setUpOverScroll(mRvList, 0);
    }

    @Override
    protected void selectMedia() {
        // Any failure while building or starting the intent is printed and swallowed, so the
        // screen stays as it was.
        try {
            Intent intent = new Intent();
            intent.putExtra("fragment_id", 1);
            intent.putExtra("enter_from", "enter_album");
            intent.setClass(getActivity(), SelectMediaActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRvItemClick(View view, int position) {
        try {
            PrivacyAlbumPhoto albumPhoto = mAdapter.getAlbumPhotoAt(position);
            // Albums that are null or have no photos are ignored. The first photo is the only
            // source of the album's folder.
            if (albumPhoto != null && albumPhoto.getPhotos() != null && !albumPhoto.getPhotos().isEmpty()) {
                String sourcePath = albumPhoto.getPhotos().get(0).getSourcePath();
                int storageType = albumPhoto.getPhotos().get(0).getStorageType();
                // The folder is the parent of the first photo's path, for example
                // ".../Trips/a.jpg" gives ".../Trips". StorageUtils then adjusts that path using
                // the photo's storage type.
                String albumPath = new File(sourcePath).getParent();
                albumPath = StorageUtils.getRemovedStorageTypePath(getActivity(), albumPath, storageType);
                Intent intent = new Intent(getActivity(), PrivacyAlbumActivity.class);
                intent.putExtra("fragment_type", MediaUtils.MEDIA_TYPE_PHOTO);
                intent.putExtra("album_name", albumPhoto.getBucketName());
                intent.putExtra("album_path", albumPath);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRvItemLongClick(View view, int position) {

    }

    @Override
    public void setPhotoData(List<String> paths) {
    }

    @Override
    public void setPrivacyPhotoData(List<PrivacyPhoto> photoData) {
    }

    @Override
    public void setPrivacyAlbumPhotoData(List<PrivacyAlbumPhoto> albumData) {
        // A null or empty result shows the tip and hides the grid. Otherwise the adapter gets the
        // whole list and is refreshed in full.
        if (albumData == null || albumData.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
            mAdapter.setMediaData(albumData);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgress(int maxCount, String msg) {

    }

    @Override
    public void updateProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void sharePhoto(List<Uri> uriList) {

    }

    @Override
    public void showComplete(String msg) {
    }

    /**
     * The null checks make a second call do nothing. Both references are dropped after the
     * presenter's onDestory and the adapter's release.
     */
    private void release() {
        if (mPresenter != null) {
            mPresenter.onDestory();
            mPresenter = null;
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
    }

    @Override
    public void onDetach() {
        // Resources are freed before the superclass detaches.
        release();
        super.onDetach();
    }

}
