/*
 * Lists the photo albums loaded by PhotoAlbumPresenter and opens AlbumPhotoActivity for the tapped
 * one, passing that album's image paths and title. When AlbumPhotoActivity returns RESULT_OK for
 * that request, its result data is handed on unchanged as this activity's result and the activity
 * closes. This makes the list a picking step between its caller and AlbumPhotoActivity. Views are
 * set up and themed before the presenter loads, because setAlbumData writes to the adapter and the
 * list and empty views.
 */
package com.alsatec.galleryvault.media.Photo;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.adapter.SelectAlbumAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbumData;
import com.alsatec.galleryvault.media.Photo.presenter.PhotoAlbumPresenter;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.view.VideoListDecoration;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.animation.recyclerview.SlideAlphaInRightAnimator;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumActivity extends BaseActivity implements OnRvItemClickListener,
        MediaMvp.PhotoAlbumView, View.OnClickListener {

    private Toolbar mToolbar;
    private TextView mTopTitle;
    private SelectAlbumAdapter mAdapter;
    private RecyclerView mRvList;
    private TextView mEmpty;
    private MediaMvp.PhotoAlbumPresenter mPresenter;
    private View mSpace;
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);
        initView();
        applyTheme();
        // Created after initView and applyTheme because its answer lands in setAlbumData, which
        // needs mAdapter, mRvList and mEmpty.
        mPresenter = new PhotoAlbumPresenter(this, this);
        mPresenter.loadAlbumData();
    }

    private void applyTheme() {
        ThemeData theme = ThemeUtils.getTheme(this);
        int toolbarBgColor = theme.getToolBarBgColor();
        StatusBarCompat.compat(this, toolbarBgColor);
        mToolbar.setBackgroundColor(toolbarBgColor);
        mRvList.setBackgroundColor(theme.getActivityBgColor());
        mRootView.setBackgroundColor(theme.getActivityBgColor());
        mSpace.setBackgroundColor(theme.getDividerColor());
        // Rows are split by a divider of size 1 in the theme's divider colour.
        VideoListDecoration seperator = new VideoListDecoration();
        seperator.setColor(theme.getDividerColor());
        seperator.setSize(1);
        mRvList.addItemDecoration(seperator);
        mEmpty.setTextColor(theme.getEmputyTextColor());
        // Index 1 is the top drawable that initView sets, so initView must run first or this
        // drawable is null.
        Drawable drawable = mEmpty.getCompoundDrawablesRelative()[1];
        drawable.setColorFilter(theme.getEmputyIconColor(), PorterDuff.Mode.SRC_IN);
    }

    private void initView() {
        mSpace = findViewById(R.id.album_activity_title_space);
        mRootView = findViewById(R.id.activity_select_album);
        mToolbar = (Toolbar) findViewById(R.id.album_activity_title);
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            if (mToolbar.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) mToolbar.getChildAt(i);
                textView.setTextColor(getResources().getColor(R.color.theme_galleryvault_navigation_menu_color));
            }
        }
        // The title also works as a close button, handled in onClick.
        mTopTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTopTitle.setText(R.string.photo_select_album_title);
        mTopTitle.setOnClickListener(this);
        mAdapter = new SelectAlbumAdapter(this);
        mAdapter.setItemClickListener(this);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        mRvList = (RecyclerView) findViewById(R.id.recycler_view);
        mRvList.setLayoutManager(manager);
        mRvList.setAdapter(mAdapter);
        // Inserted rows slide in from the right over 150 ms, and changed rows take 200 ms.
        mRvList.setItemAnimator(new SlideAlphaInRightAnimator(new DecelerateInterpolator()));
        mRvList.getItemAnimator().setAddDuration(150);
        mRvList.getItemAnimator().setChangeDuration(200);
        // Add OverScrollRecyclerViewDecorator.
        OverScrollDecoratorHelper.setUpOverScroll(mRvList, 0);
        mEmpty = (TextView) findViewById(R.id.tv_empty);
        mEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.ic_media_photo_empty), null, null);
    }

    @Override
    public void onRvItemClick(View view, int position) {
        // position indexes the adapter's own list, the one setAlbumData last stored.
        PhotoAlbumData photoAlbumData = mAdapter.getAlbumDatas().get(position);
        List<String> photoDatas = photoAlbumData.getSubImgPaths();
        // Copied into an ArrayList because putStringArrayListExtra takes only an ArrayList.
        ArrayList<String> datas = new ArrayList<>();
        datas.addAll(photoDatas);
        String bucketName = photoAlbumData.getTitle();
        Intent intent = new Intent(this, AlbumPhotoActivity.class);
        intent.putStringArrayListExtra("photos_in_album", datas);
        intent.putExtra("album_name", bucketName);
        // The request code is matched again in onActivityResult.
        startActivityForResult(intent, MediaUtils.KEY_REQUEST_SELECT_GALLERY);
    }

    @Override
    public void onRvItemLongClick(View view, int position) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_title) {
            finish();
        }
    }

    @Override
    public void setAlbumData(ArrayList<PhotoAlbumData> albumDatas) {
        // An empty result shows the empty view but leaves the adapter's previous list in place.
        if (albumDatas == null || albumDatas.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
            return;
        }
        int oldsize = mAdapter.getItemCount();
        int currentSize = albumDatas.size();
        mAdapter.setmAlbumDatas(albumDatas);
        if (currentSize > 0) {
            mEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
            // add and update different animation
            if (oldsize < currentSize) {
                mRvList.smoothScrollToPosition(0);
                mAdapter.notifyItemRangeInserted(0, currentSize - oldsize);
            } else {
                mAdapter.notifyItemRangeChanged(0, currentSize);
            }
        } else {
            mEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAlbumPhotoData(List<String> albumDatas) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancel, leaves this list open so another album can be
        // chosen.
        if (resultCode == RESULT_OK && requestCode == MediaUtils.KEY_REQUEST_SELECT_GALLERY) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity tears down.
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
