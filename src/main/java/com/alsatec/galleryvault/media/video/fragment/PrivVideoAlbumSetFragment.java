/*
 * Lists the vault's video albums in a two-column grid and opens a tapped album in
 * PrivacyAlbumActivity. Loading starts in onViewCreated through the presenter. Of the VideoView
 * callbacks, only setPrivacyVideoAlbumData acts: it either fills the adapter or swaps in the empty
 * view, and the rest are no-ops. The album path handed on is the folder of the album's first
 * video, adjusted by StorageUtils. The presenter is built in onCreate and the adapter in initView,
 * and onDetach releases both.
 */
package com.alsatec.galleryvault.media.video.fragment;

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
import com.alsatec.galleryvault.media.PrivMediaAlbumSetFragment;
import com.alsatec.galleryvault.media.PrivacyAlbumActivity;
import com.alsatec.galleryvault.media.SelectMediaActivity;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.adapter.PrivacyVideoAlbumSetAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyAlbumVideo;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenter;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.animation.recyclerview.ScaleInAnimator;
import com.alsatec.tools_privacyspacy.widget.GridItemDecoration;

import java.io.File;
import java.util.List;

/**
 * 隐私空间相册 fragment
 */
public class PrivVideoAlbumSetFragment extends PrivMediaAlbumSetFragment implements MediaMvp.VideoView, OnRvItemClickListener {

    private VideoPresenter mPresenter;
    private PrivacyVideoAlbumSetAdapter mAdapter;

    public static PrivVideoAlbumSetFragment newInstance() {
        Bundle args = new Bundle();
        PrivVideoAlbumSetFragment fragment = new PrivVideoAlbumSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before the view exists, so it is ready when onViewCreated asks it to
        // load.
        mPresenter = new VideoPresenter(getActivity(), this);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_media_video_empty);
        // The relative variant puts the empty-state icon in the top slot, above the hint text.
        mEmptyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        mEmptyView.setText(R.string.video_privacy_empty_tip);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        mAdapter = new PrivacyVideoAlbumSetAdapter(getActivity());
        mAdapter.setItemClickListener(this);

        // mRvList is a base-class field looked up here from this layout's rv_list view, so
        // initView has to run before any data callback touches it.
        mRvList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        mRvList.addItemDecoration(new GridItemDecoration(8));
        mRvList.setLayoutManager(layoutManager);
        mRvList.setAdapter(mAdapter);
        mRvList.setItemAnimator(new ScaleInAnimator(new DecelerateInterpolator()));
        OverScrollDecoratorHelper.setUpOverScroll(mRvList, 0);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests every album with a null path and the name "album_all"; the grid is filled only
        // when a result reaches setPrivacyVideoAlbumData.
        mPresenter.loadPrivacyAlbumVideo(null, "album_all");
    }

    @Override
    protected void selectMedia() {
        // Any exception from building or starting the picker intent is printed and swallowed,
        // leaving this screen as it was.
        try {
            Intent intent = new Intent();
            intent.putExtra("fragment_id", 2);
            intent.putExtra("enter_from", "enter_album");
            intent.setClass(getActivity(), SelectMediaActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPrivacyVideoAlbumData(List<PrivacyAlbumVideo> albumVideos) {
        // A null or empty result hides the grid and shows the empty view without touching the
        // adapter, so the adapter keeps whatever it held before.
        if (albumVideos == null || albumVideos.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
            // The whole list is replaced, so a full notifyDataSetChanged follows rather than
            // per-item updates.
            mAdapter.setMediaData(albumVideos);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPrivacyVideoData(List<PrivacyVideo> videos) {
        //ignore
    }

    @Override
    public void setVideoData(List<PrivacyVideo> videoData) {
        //ignore
    }

    @Override
    public void onRvItemClick(View view, int position) {
        try {
            // A position with no album behind it returns quietly.
            PrivacyAlbumVideo albumVideo = mAdapter.getAlbumVideoAt(position);
            if (albumVideo == null) {
                return;
            }
            // The album's folder is taken from its first video: a source path like
            // /vault/Trips/a.mp4 gives /vault/Trips. An album with no videos makes get(0) throw,
            // the catch below swallows it, and nothing opens.
            String sourcePath = albumVideo.getVideos().get(0).getSourcePath();
            int storageType = albumVideo.getVideos().get(0).getStorageType();
            File file = new File(sourcePath);
            String albumPath = file.getParent();
            // The folder and the first video's storage type go through StorageUtils, and the
            // returned path is what PrivacyAlbumActivity receives as album_path.
            albumPath = StorageUtils.getRemovedStorageTypePath(getActivity(), albumPath, storageType);
            Intent intent = new Intent(getActivity(), PrivacyAlbumActivity.class);
            intent.putExtra("fragment_type", MediaUtils.MEDIA_TYPE_VIDEO);
            intent.putExtra("album_name", albumVideo.getBucketName());
            intent.putExtra("album_path", albumPath);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRvItemLongClick(View view, int position) {
        //ignore
    }

    @Override
    public void showProgress(int progressSize, String msg) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void updateProgress() {

    }

    @Override
    public void showComplete(String completeMsg) {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void shareVideo(List<Uri> uris) {

    }

    @Override
    public void playVideo(Uri uri) {

    }


    /**
     * Destroys the presenter, then releases the adapter, nulling each; the null checks make a
     * repeated call do nothing.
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
        // Resources are released before the base class detaches.
        release();
        super.onDetach();
    }
}
