package com.alsatec.galleryvault.media.Photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.alsatec.galleryvault.media.Photo.adapter.AlbumPhotoAdapter;
import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbumData;
import com.alsatec.galleryvault.media.Photo.presenter.PhotoAlbumPresenter;
import com.alsatec.galleryvault.media.interfaces.OnRvItemClickListener;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.ui.ItemSeperator;
import com.alsatec.galleryvault.util.ProcessEvent;
import com.alsatec.tools_privacyspacy.BaseActivity;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.animation.recyclerview.ScaleInAnimator;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.FixGridLayoutManager;
import com.alsatec.tools_privacyspacy.widget.PrivacyLoadingDialog;
import com.alsatec.tools_privacyspacy.widget.PrivacyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives grid taps from the adapter (OnRvItemClickListener), button taps (OnClickListener) and
 * load results from the presenter (PhotoAlbumView).
 */
public class AlbumPhotoActivity extends BaseActivity implements OnRvItemClickListener, View.OnClickListener, MediaMvp.PhotoAlbumView {
    private View mRootView;
    private TextView mTopTitle;
    private TextView mEmpty;
    private Toolbar mToolbar;
    private View mSelectTop;
    private TextView mSelect;
    private TextView mCancel;
    private RecyclerView mRvList;
    private PrivacyLoadingDialog mLoadingDialog;
    private PrivacyProgressDialog mProgressDialog;
    private AlbumPhotoAdapter mAdapter;
    private TextView mBottomOk;
    private TextView mBottomCancel;
    private View mBottomControl;
    /**
     * Selection state shared with mAdapter; its positions index into the adapter's photo list.
     */
    private SelectionManager mSelectManager;
    /**
     * Taken from the intent extra "album_path"; returnSelected checks whether it is empty to
     * choose between returning a result and starting the encryption service.
     */
    private String mAlbumPath;
    /**
     * Created only when the intent carries no photo list; it stays null otherwise, which onDestroy
     * checks.
     */
    private PhotoAlbumPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo);
        // Order matters: applyTheme colors views that initView looks up, and initData fills the
        // title and the adapter built here.
        initView();
        applyTheme();
        initData();
    }

    private void initView() {
        mEmpty = (TextView) findViewById(R.id.tv_empty);
        // The empty-state icon goes in the top slot; applyTheme later reads that slot (index 1) to
        // tint it.
        mEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_media_photo_empty), null, null);
        mRootView = findViewById(R.id.activity_album_photo);
        // initToolbar must run before initBottomNavi, because the SelectionManager is built from
        // mSelectTop and mToolbar; initRecyclerView runs last because it hands the adapter to that
        // manager.
        initToolbar();
        initBottomNavi();
        initRecyclerView();
    }

    private void initToolbar() {
        mTopTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mSelectTop = findViewById(R.id.layout_selection_bar);
        mSelect = (TextView) findViewById(R.id.button_select_all);
        mCancel = (TextView) findViewById(R.id.button_cancel);
        mSelect.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mTopTitle.setOnClickListener(this);

        // Colors every TextView child of the toolbar, such as its title or menu text, with the
        // navigation menu color.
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

        mSelectManager = new SelectionManager(mSelectTop);
        mSelectManager.setToolbar(mToolbar);
        mSelectManager.setBottomControl(mBottomControl);

    }

    private void initRecyclerView() {
        mAdapter = new AlbumPhotoAdapter(this);
        mAdapter.setItemClickListener(this);
        mAdapter.setSelectManager(mSelectManager);
        mSelectManager.setAdapter(mAdapter);

        RecyclerView.LayoutManager layoutManager = new FixGridLayoutManager(this, 4);
        ItemSeperator itemSeperator = new ItemSeperator();
        mRvList = (RecyclerView) findViewById(R.id.recycler_view);
        mRvList.setAdapter(mAdapter);
        mRvList.setLayoutManager(layoutManager);
        mRvList.addItemDecoration(itemSeperator);
        mRvList.setItemAnimator(new ScaleInAnimator(new DecelerateInterpolator()));
        OverScrollDecoratorHelper.setUpOverScroll(mRvList, 0);
    }

    private void applyTheme() {
        ThemeData themeData = ThemeUtils.getTheme(this);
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
        // Index 1 of the relative compound drawables is the top drawable set in initView; SRC_IN
        // replaces its pixels with the theme's empty-icon color and keeps its shape.
        Drawable drawable = mEmpty.getCompoundDrawablesRelative()[1];
        drawable.setColorFilter(themeData.getEmputyIconColor(), PorterDuff.Mode.SRC_IN);
    }

    private void initData() {
        Intent intent = getIntent();
        mAlbumPath = getIntent().getStringExtra("album_path");
        ArrayList<String> photoDatas = intent.getStringArrayListExtra("photos_in_album");
        // With a list in the intent, the grid fills at once and selection mode is left to the
        // user. Without one, the loading dialog stays up until setAlbumPhotoData or a ProcessEvent
        // hides it.
        if (photoDatas != null && !photoDatas.isEmpty()) {
            String albumName = intent.getStringExtra("album_name");
            mTopTitle.setText(albumName);
            updateData(photoDatas);
        } else {
            if (mLoadingDialog == null) {
                mLoadingDialog = new PrivacyLoadingDialog(this);
            }
            mLoadingDialog.show();
            File albumFile = new File(mAlbumPath);
            // The title is the last path segment, e.g. "/storage/DCIM/Camera" gives "Camera".
            mTopTitle.setText(albumFile == null ? "" : albumFile.getName());
            mPresenter = new PhotoAlbumPresenter(this,this);
            mPresenter.loadAlbumPhotoData(mAlbumPath);
            // EventBus is registered only on this branch, so progress events reach
            // onEventMainThread only for presenter-loaded albums.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setAlbumData(ArrayList<PhotoAlbumData> albumDatas) {

    }

    @Override
    public void setAlbumPhotoData(List<String> photoDatas) {
        // Closes the loading dialog opened in initData.
        hideProgress();
        updateData(photoDatas);
        // Photos loaded by the presenter open straight in selection mode, starting from position
        // 0.
        mSelectManager.enterSelectionMode(0);
        // Select-all toggles, so with a single photo (already selected) it is skipped.
        if (mAdapter.getItemCount() > 1) {
            mSelectManager.selectAllClicked();
        }
    }

    /**
     * A null or empty list shows the empty view and returns without touching the adapter, so its
     * old data stays. Example: an adapter with 0 items given 12 paths gets
     * notifyItemRangeInserted(0, 12) and scrolls to the top.
     */
    private void updateData(List<String> photoDatas) {
        if (photoDatas == null || photoDatas.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
            return;
        }

        // Captured before the new list is handed to the adapter, so the old count can be compared
        // with the new one.
        int oldsize = mAdapter.getItemCount();
        int currentSize = photoDatas.size();
        mAdapter.setPhotoDatas(photoDatas);

        if (currentSize > 0) {
            mEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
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
                returnSelected();
                break;

            // Tapping the title acts like Back: it first leaves selection mode if active.
            case R.id.toolbar_title:
                onBackPressed();

            default:
                break;
        }
    }

    private void returnSelected() {
        List<String> seleted = getSelectedData();
        // An empty selection only shows a toast; the activity stays open and no result is set.
        if (seleted == null || seleted.isEmpty()) {
            Toast.makeText(this, R.string.msg_empty_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> uris = new ArrayList<>();
        for (String imagePath : seleted) {
            uris.add("file://" + imagePath);
        }

        // Without an album path the URIs go back to the caller under "gallery_select_result" and
        // the activity finishes. With a path they are sent to the service and the activity stays
        // open.
        if (TextUtils.isEmpty(mAlbumPath)) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("gallery_select_result", uris);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
            intent.putExtra("process_extra", "photo_album");
            intent.putParcelableArrayListExtra("data_list", (ArrayList) uris);
            // The service reports back through ProcessEvent, handled in onEventMainThread, which
            // may close this activity on "show_complete".
            intent.setAction("action_encrypt");
            startService(intent);
        }


    }

    /**
     * The first tap enters selection mode at the tapped position; later taps toggle single
     * positions through selectItem.
     */
    @Override
    public void onRvItemClick(View v, int position) {
        if (mSelectManager.isInSelectionMode()) {
            selectItem(position);
        } else {
            mSelectManager.enterSelectionMode(position);
        }
    }

    @Override
    public void onRvItemLongClick(View v, int position) {

    }

    /**
     * Toggles one position: a selected item is removed, any other is added.
     */
    protected void selectItem(int position) {
        if (mSelectManager.isSelected(position)) {
            mSelectManager.deleteFromSelection(position);
        } else {
            mSelectManager.addToSelection(position);
        }
    }

    /**
     * Maps selected positions to adapter paths in the order getSelectedItems returns them,
     * dropping null or empty paths.
     */
    private List<String> getSelectedData() {
        List<String> selectPhotos = new ArrayList<>();
        for (Integer position : mSelectManager.getSelectedItems()) {
            String selected = mAdapter.getPhotoDataAt(position);
            if (!TextUtils.isEmpty(selected)) {
                selectPhotos.add(selected);
            }
        }
        return selectPhotos;
    }

    protected void exitSelectMode() {
        mSelectManager.cancelSelectionMode();
    }

    /**
     * "show_complete" marks the dialog of an earlier "show_progress", if any, to close the
     * activity. Error toasts appear only when the message contains the given SD-card text.
     */
    @Subscribe
    public void onEventMainThread(ProcessEvent event) {
        String action = event.action;
        Log.d("xxx", "onEventMainThread: " + action);
        // Actions are matched as strings; any other action, or a null one, is ignored.
        if (TextUtils.equals(action, "show_progress")) {
            showProgress(event.progressSize, event.msg);
        } else if (TextUtils.equals(action, "hide_progress")) {
            hideProgress();
        } else if (TextUtils.equals(action, "show_complete")) {
            if (mProgressDialog != null) {
                mProgressDialog.setFinishActivityAfterAnim(true);
            }
            hideProgress();
        } else if (TextUtils.equals(action, "show_error")) {
            hideProgress();

            if (event.msg != null && event.msg.contains("Error access SD card, permission denied")) {
                Toast.makeText(this, R.string.msg_sdcard_no_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing for a dialog that was never created or is not showing, so it can be called
     * freely before showing or on completion.
     */
    private void hideProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * One progress dialog is created and reused; each call dismisses any open dialog, then shows
     * it again with the new size and message.
     */
    private void showProgress(int size, String msg) {
        hideProgress();
        if (mProgressDialog == null) {
            mProgressDialog = new PrivacyProgressDialog(this, size);
        }

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setSize(size);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    /**
     * Back first leaves selection mode; only outside it does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (mSelectManager.isInSelectionMode()) {
            exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases the presenter and adapter, drops the dialog references and unregisters from
     * EventBus before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        if (mPresenter != null){
            mPresenter.onDestroy();
            mPresenter = null;
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
        mProgressDialog = null;
        mLoadingDialog = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
