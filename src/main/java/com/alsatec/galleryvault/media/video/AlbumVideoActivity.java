/*
 * Shows the videos of one album folder, taken from the "album_path" intent extra, and sends the
 * chosen ones to FileProcesseService for encryption. onCreate builds the views, themes them, then
 * starts loading through VideoPresenter. The presenter calls back into setVideoData, which fills
 * the adapter and opens selection mode with every item selected. One SelectionManager is shared by
 * the adapter, the toolbar, the selection bar and the bottom bar, and it holds the chosen
 * positions. The service reports progress as ProcessEvent over EventBus; the activity registers in
 * initData and unregisters in onDestroy.
 */
package com.alsatec.galleryvault.media.video;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.Photo.SelectionManager;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.video.adapter.AlbumVideoAdapter;
import com.alsatec.galleryvault.media.video.bean.PrivacyAlbumVideo;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.presenter.VideoPresenter;
import com.alsatec.galleryvault.media.video.view.VideoListDecoration;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.animation.recyclerview.SlideAlphaInRightAnimator;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.PrivacyLoadingDialog;
import com.alsatec.tools_privacyspacy.widget.PrivacyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumVideoActivity extends BaseActivity implements OnRvItemClickListener, View.OnClickListener, MediaMvp.VideoView {
    private AlbumVideoAdapter mAdapter;
    private RecyclerView mRvList;
    private VideoPresenter mPresenter;
    private String mAlbumPath;
    private TextView mTopTitle;
    private View mRootView;
    private TextView mBottomOk;
    private TextView mBottomCancel;
    private TextView mEmpty;
    private TextView mCancel;
    private TextView mSelect;


    //select
    private SelectionManager mSelectManager;
    private View mSelectTop;
    private Toolbar mToolbar;
    private View mBottomControl;
    private PrivacyLoadingDialog mLoadingDialog;
    private PrivacyProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo album layout is reused; only the empty-view icon and text are swapped for
        // video.
        setContentView(R.layout.activity_album_photo);

        // Order matters: applyTheme colours views found in initView, and initData shows a dialog
        // and sets the title on those views.
        initView();
        applyTheme();
        initData();
    }

    private void initView() {
        mEmpty = (TextView) findViewById(R.id.tv_empty);
        // Sets the top compound drawable that applyTheme later tints at index 1.
        mEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_media_video_empty), null, null);
        mEmpty.setText(R.string.video_select_empty_tip);
        mRootView = findViewById(R.id.activity_album_photo);

        initToolbar();
        initBottomNavi();
        initRecyclerView();
    }

    private void initToolbar() {
        mSelectTop = findViewById(R.id.layout_selection_bar);
        mSelect = (TextView) findViewById(R.id.button_select_all);
        mSelect.setOnClickListener(this);
        mCancel = (TextView) findViewById(R.id.button_cancel);
        mCancel.setOnClickListener(this);
        mTopTitle = (TextView) findViewById(R.id.toolbar_title);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTopTitle.setOnClickListener(this);

        // Tints every TextView child that the Toolbar holds directly.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            if (mToolbar.getChildAt(i) instanceof TextView) {
                ((TextView) mToolbar.getChildAt(i)).setTextColor(getResources().getColor(R.color.theme_galleryvault_navigation_menu_color));
            }
        }
    }

    private void initBottomNavi() {
        mBottomControl = findViewById(R.id.album_photo_bottom);

        mBottomOk = (TextView) findViewById(R.id.media_bottom_ok);
        mBottomCancel = (TextView) findViewById(R.id.media_bottom_cancel);

        mBottomOk.setOnClickListener(this);
        mBottomCancel.setOnClickListener(this);


        // mSelectTop must already be found by initToolbar, which is why initView calls initToolbar
        // before this.
        mSelectManager = new SelectionManager(mSelectTop);
        mSelectManager.setToolbar(mToolbar);
        mSelectManager.setBottomControl(mBottomControl);
    }

    private void initRecyclerView() {
        // Adapter and SelectionManager reference each other, so selection changes and list rows
        // stay linked.
        mAdapter = new AlbumVideoAdapter(this);
        mAdapter.setItemClickListener(this);
        mAdapter.setSelectManager(mSelectManager);
        mSelectManager.setAdapter(mAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        VideoListDecoration itemSeperator = new VideoListDecoration();
        itemSeperator.setColor(ThemeUtils.getTheme(AlbumVideoActivity.this).getDividerColor());
        mRvList = (RecyclerView) findViewById(R.id.recycler_view);
        mRvList.setAdapter(mAdapter);
        mRvList.setLayoutManager(layoutManager);
        mRvList.addItemDecoration(itemSeperator);
        mRvList.setItemAnimator(new SlideAlphaInRightAnimator(new DecelerateInterpolator()));

        OverScrollDecoratorHelper.setUpOverScroll(mRvList, 0);
    }

    private void applyTheme() {
        ThemeData themeData = ThemeUtils.getTheme(AlbumVideoActivity.this);
        int titleColor = themeData.getToolBarBgColor();
        StatusBarCompat.compat(this, titleColor);
        mToolbar.setBackgroundColor(titleColor);
        mSelectTop.setBackgroundColor(titleColor);
        mRvList.setBackgroundColor(themeData.getActivityBgColor());
        mBottomControl.setBackgroundColor(themeData.getFloatLayoutBgColor());
        mBottomOk.setTextColor(themeData.getIconColor());
        mBottomCancel.setTextColor(themeData.getIconColor());

        mRootView.setBackgroundColor(themeData.getActivityBgColor());
        mEmpty.setTextColor(themeData.getEmputyTextColor());

        // Index 1 of the relative compound drawables is the top one set in initView.
        Drawable drawable = mEmpty.getCompoundDrawablesRelative()[1];
        drawable.setColorFilter(themeData.getEmputyIconColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows the loading dialog before the load starts; hideProgress closes it once setVideoData or
     * showError arrives. Any exception here is printed and the remaining steps are skipped.
     */
    private void initData() {
        try {
            if (mLoadingDialog == null) {
                mLoadingDialog = new PrivacyLoadingDialog(AlbumVideoActivity.this);
            }
            mLoadingDialog.show();
            mAlbumPath = getIntent().getStringExtra("album_path");
            File albumFile = new File(mAlbumPath);
            mTopTitle.setText(albumFile == null ? "" : albumFile.getName());
            mPresenter = new VideoPresenter(this, this);
            mPresenter.loadAlbumVideo(mAlbumPath);
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoData(List<PrivacyVideo> videoData) {
        hideProgress();
        updateData(videoData);
        // Selection mode opens on position 0 before everything is selected.
        mSelectManager.enterSelectionMode(0);
        // With one video, entering already selected everything and the toggle would clear it.
        if (mSelectManager.getSelectedItems().size() != mAdapter.getItemCount()) {
            mSelectManager.selectAllClicked();
        }
    }

    /**
     * These callbacks of the shared video view interface have no use on this screen and are left
     * empty.
     */
    @Override
    public void setPrivacyVideoData(List<PrivacyVideo> videos) {

    }

    @Override
    public void setPrivacyVideoAlbumData(List<PrivacyAlbumVideo> albumVideos) {

    }

    /**
     * An empty or null list shows the empty message and returns without touching the adapter.
     */
    private void updateData(List<PrivacyVideo> videoData) {
        if (videoData == null || videoData.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
            return;
        }
        // Read before setVideoDatas replaces the data, so the difference counts the new rows.
        int oldsize = mAdapter.getItemCount();
        int currentSize = videoData.size();
        mAdapter.setVideoDatas(videoData);
        if (currentSize > 0) {
            mEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
            // More rows than before, e.g. 3 growing to 8, insert 5 rows at the top and scroll to
            // 0. Otherwise the first currentSize rows are redrawn as changed.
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
    public void shareVideo(List<Uri> uris) {

    }

    @Override
    public void playVideo(Uri uri) {

    }

    @Override
    public void showError(String errorMsg) {
        hideProgress();
    }

    @Override
    public void showComplete(String completeMsg) {
    }

    @Override
    public void showToast(String message) {
    }

    @Override
    public void updateProgress() {
    }

    @Override
    public void showProgress(int size, String msg) {
        // Clears any dialog on screen first, including the loading dialog, so only one is visible.
        hideProgress();
        if (mProgressDialog == null) {
            // Created once with the first size; later calls reuse it and pass the new size through
            // setSize.
            mProgressDialog = new PrivacyProgressDialog(this, size);
        }
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setSize(size);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_cancel:
                exitSelectMode();
                break;
            case R.id.button_select_all:
                mSelectManager.selectAllClicked();
                break;

            case R.id.media_bottom_cancel:
                exitSelectMode();
                break;
            case R.id.media_bottom_ok:
                addToPrivacy();
                break;

            // The title works as a back button, so in selection mode it leaves selection instead
            // of the screen.
            case R.id.toolbar_title:
                onBackPressed();
                break;
        }
    }


    /**
     * Does nothing when nothing is selected. Otherwise the service gets the type, the
     * "video_album" origin and the chosen videos, and its progress comes back as ProcessEvent.
     */
    private void addToPrivacy() {
        List<PrivacyVideo> seletedVideos = getSelectedData();
        if (seletedVideos == null || seletedVideos.isEmpty()) {
            return;
        }

        Intent intent = new Intent(this, FileProcesseService.class);
        intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
        intent.putExtra("process_extra", "video_album");
        // The extra needs an ArrayList, so the selection is copied into one.
        intent.putParcelableArrayListExtra("data_list", new ArrayList<>(seletedVideos));

        intent.setAction("action_encrypt");
        startService(intent);
    }

    @Override
    public void onRvItemClick(View view, int position) {
        // Outside selection mode, a tap enters selection mode at the tapped position instead of
        // toggling it.
        if (mSelectManager.isInSelectionMode()) {
            selectItem(position);
        } else {
            mSelectManager.enterSelectionMode(position);
        }
    }


    protected void selectItem(int position) {
        if (mSelectManager.isSelected(position)) {
            mSelectManager.deleteFromSelection(position);
        } else {
            mSelectManager.addToSelection(position);
        }
    }


    /**
     * Maps the selected positions to adapter items, skipping any position for which the adapter
     * returns null.
     */
    private List<PrivacyVideo> getSelectedData() {
        List<PrivacyVideo> selectPhotos = new ArrayList<>();
        for (Integer position : mSelectManager.getSelectedItems()) {
            PrivacyVideo selected = mAdapter.getVideoDataAt(position);
            if (selected != null) {
                selectPhotos.add(selected);
            }
        }
        return selectPhotos;
    }

    @Override
    public void onRvItemLongClick(View view, int position) {
    }

    protected void exitSelectMode() {
        mSelectManager.cancelSelectionMode();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second press leaves the screen.
        if (mSelectManager.isInSelectionMode()) {
            exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }


    @Subscribe
    public void onEventMainThread(ProcessEvent event) {
        String action = event.action;
        Log.d("xxx", "onEventMainThread: " + action);
        // Actions are matched as exact strings; an unknown action is ignored.
        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.progressSize, event.msg);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            // The dialog made by a prior "show_progress" is marked to close the activity once its
            // animation ends.
            if (mProgressDialog != null) {
                mProgressDialog.setFinishActivityAfterAnim(true);
            }
            hideProgress();
        } else if (TextUtils.equals(action, "show_error")) {
            hideProgress();
            // Only this permission message shows a toast; other errors just close the dialogs.
            if (event.msg != null && event.msg.contains("Error access SD card, permission denied")) {
                Toast.makeText(AlbumVideoActivity.this, (R.string.msg_sdcard_no_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each dialog is dismissed only if it exists and is showing, so calling this repeatedly is
     * harmless.
     */
    @Override
    public void hideProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so no ProcessEvent reaches the activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.onDestory();
            mPresenter = null;
        }
        mProgressDialog = null;
        mLoadingDialog = null;
        super.onDestroy();
    }


}
