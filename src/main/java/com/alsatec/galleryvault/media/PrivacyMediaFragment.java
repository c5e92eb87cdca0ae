/*
 * Abstract base fragment for a media list screen. It inflates the layout, wires the toolbar,
 * selection bar, bottom action buttons, add button and empty view to one click handler, tints them
 * from the current theme, and shows a loading dialog. Subclasses set up the RecyclerView, pick new
 * media, and may override delete, restore and share. Callers drive the progress dialog and end
 * selection mode through the public show, hide and update methods. setSelectTopView,
 * setOnSelectChangeListener and mAlbumName take effect only if set before onCreateView, which
 * reads them when building the SelectionManager.
 */
package com.alsatec.galleryvault.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.SelectionManager;
import com.alsatec.galleryvault.media.interfaces.OnSelectChangeListener;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.utils.AppLockUtil;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.PrivacyLoadingDialog;
import com.alsatec.tools_privacyspacy.widget.PrivacyProgressDialog;

/**
 * 隐私空间媒体列表基础类
 */
public abstract class PrivacyMediaFragment extends Fragment implements View.OnClickListener {
    protected Toolbar mToolBar;
    /**
     * Created in initToolBarAndBottomNavi, so showError, showComplete and onBackPressed may only
     * run after onCreateView.
     */
    protected SelectionManager mSelectionManager;

    /**
     * 编辑模式下顶部TopBar
     */
    protected View mSelectTop;
    /**
     * 顶部TopBar中的返回TextView
     */
    protected TextView mTopBarBack;
    /**
     * 编辑模式下底部操作按钮群
     */
    protected View mBottomControl;
    /**
     * 编辑模式下底部删除按钮
     */
    protected ImageView mBottomDelete;
    /**
     * 编辑模式下底部恢复按钮
     */
    protected ImageView mBottomShow;
    /**
     * Bottom share button, routed to shareButtonClicked through onClick.
     */
    protected ImageView mBottomShare;
    /**
     * 选择媒体的浮动按钮
     */
    protected FloatingActionButton mBtnAdd;

    /**
     * 媒体列表为空时所显示的空信息
     */
    protected TextView mEmptyView;
    /**
     * 媒体列表RecyclerView
     */
    protected RecyclerView mRvList;


    /**
     * 整个界面根布局
     */
    protected View mMediaRoot;
    /**
     * 编辑状态发生改变
     */
    protected OnSelectChangeListener mOnSelectChangeListener;

    /**
     * Shown on every onCreateView and dismissed by showError, showComplete or onDetach.
     */
    protected PrivacyLoadingDialog mLoadingDialog;
    /**
     * Created lazily by showProgress and reused for later calls.
     */
    protected PrivacyProgressDialog mProgressDialog;
    protected String mAlbumPath;
    /**
     * When non-empty, the add button is hidden in initView, and showError, showComplete and
     * onBackPressed leave it hidden.
     */
    protected String mAlbumName;
    /**
     * Made visible only under PrivacyAlbumActivity; otherwise it keeps the visibility set in the
     * layout.
     */
    protected View mTopLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before applyTheme, because applyTheme dereferences the views that
        // initView finds.
        View rootView = inflater.inflate(R.layout.fragment_privacy_media, container, false);
        initView(rootView);
        applyTheme();
        // A dialog left over from an earlier view is reused; onDetach clears the field only if the
        // dialog was showing.
        if (mLoadingDialog == null) {
            mLoadingDialog = new PrivacyLoadingDialog(getActivity());
        }
        mLoadingDialog.show();
        return rootView;
    }

    protected void initView(View rootView) {
        // The toolbar and selection views come first, so the SelectionManager exists before any
        // list click can reach it.
        initToolBarAndBottomNavi(rootView);
        mMediaRoot = rootView.findViewById(R.id.media_root_view);
        mRvList = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        mBtnAdd = (FloatingActionButton) rootView.findViewById(R.id.fab_add);
        if (!TextUtils.isEmpty(mAlbumName)) {
            mBtnAdd.setVisibility(View.GONE);
        }
        // setElevation exists only from API 21, so older devices keep the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBtnAdd.setElevation(6.0f);
        }
        mEmptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        mBtnAdd.setOnClickListener(this);
        mEmptyView.setOnClickListener(this);
        // Called after mRvList is found, and before the over-scroll effect is attached to that
        // list.
        initRecyclerView(rootView);
        OverScrollDecoratorHelper.setUpOverScroll(mRvList, 0);
    }


    protected abstract void initRecyclerView(View rootView);

    protected void initToolBarAndBottomNavi(View rootView) {
        mTopLayout = rootView.findViewById(R.id.top_bar_container);
        if (getActivity() instanceof PrivacyAlbumActivity) {
            mTopLayout.setVisibility(View.VISIBLE);
        }
        mToolBar = (Toolbar) rootView.findViewById(R.id.toolbar);

        mTopBarBack = (TextView) rootView.findViewById(R.id.toolbar_title);
        mTopBarBack.setOnClickListener(this);
        // An injected view from setSelectTopView wins; the layout's own bar is used only when none
        // was given.
        if (mSelectTop == null) {
            mSelectTop = rootView.findViewById(R.id.layout_selection_bar);
        }

        mBottomControl = rootView.findViewById(R.id.media_select_bottom);
        mBottomDelete = (ImageView) rootView.findViewById(R.id.media_bottom_delete);
        mBottomShow = (ImageView) rootView.findViewById(R.id.media_bottom_show);
        mBottomShare = (ImageView) rootView.findViewById(R.id.media_bottom_share);

        mBottomShow.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);

        // The manager receives whatever listener mOnSelectChangeListener holds now; setting a new
        // listener after this point does not reach it.
        mSelectionManager = new SelectionManager(mSelectTop);
        // This lets clicks with the button_cancel and button_select_all ids arrive in onClick.
        mSelectionManager.setOnClickListener(this);
        mSelectionManager.setOnSelectChangeListener(mOnSelectChangeListener);
        mSelectionManager.setToolbar(mToolBar);
        mSelectionManager.setBottomControl(mBottomControl);
    }

    private void applyTheme() {
        ThemeData themeData = ThemeUtils.getTheme(getActivity());
        int titleColor = themeData.getToolBarBgColor();
        mToolBar.setBackgroundColor(titleColor);
        mSelectTop.setBackgroundColor(titleColor);
        StatusBarCompat.compat(getActivity(), titleColor);
        mBtnAdd.setBackgroundTintList(ColorStateList.valueOf(themeData.getWidgetColor()));
        mBottomControl.setBackgroundColor(themeData.getFloatLayoutBgColor());
        mBottomDelete.setColorFilter(themeData.getIconColor());
        mBottomShow.setColorFilter(themeData.getIconColor());
        mBottomShare.setColorFilter(themeData.getIconColor());
        mRvList.setBackgroundColor(themeData.getActivityBgColor());
        mMediaRoot.setBackgroundColor(themeData.getActivityBgColor());
        mEmptyView.setTextColor(themeData.getEmputyTextColor());
        // Index 1 of the relative compound drawables is the top drawable. It is null when the
        // empty view has none, so the tint is skipped.
        Drawable drawable = mEmptyView.getCompoundDrawablesRelative()[1];
        if (drawable != null) {
            drawable.setColorFilter(themeData.getEmputyIconColor(), PorterDuff.Mode.SRC_IN);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Cancel and the toolbar title both hand the back action to the host activity.
            case R.id.button_cancel:
                getActivity().onBackPressed();
                break;
            case R.id.button_select_all:
                mSelectionManager.selectAllClicked();
                break;
            case R.id.media_bottom_delete:
                deleteMedia();
                break;
            case R.id.media_bottom_show:
                restoreFromPrivacy();
                break;
            case R.id.media_bottom_share:
                shareButtonClicked();
                break;
            case R.id.fab_add:
                selectMedia();
                break;
            case R.id.toolbar_title:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * The base action only calls AppLockUtil.setAppNotLock, so an override that replaces it
     * without calling super skips that step.
     */
    protected void shareButtonClicked() {
        AppLockUtil.setAppNotLock(getActivity());
    }


    protected abstract void selectMedia();

    /**
     * Empty by default, so the delete button does nothing unless a subclass overrides this.
     */
    protected void deleteMedia() {
    }

    /**
     * Empty by default, like deleteMedia.
     */
    protected void restoreFromPrivacy() {

    }

    /**
     * 弹出确认框
     */
    protected void showConfirmDialog(String title, String msg,
                                     DialogInterface.OnClickListener click) {
        // The dialog cannot be cancelled, so only OK or Cancel closes it, and click runs only on
        // OK.
        new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.ok, click).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    /**
     * 显示带进度条百分比Dialog
     */
    public void showProgress(int size, String msg) {
        // Dismissing first makes the isShowing check below pass, so an existing dialog is reused
        // with the new size and message. The constructor size matters only on first creation.
        hideProgress();
        if (mProgressDialog == null) {
            mProgressDialog = new PrivacyProgressDialog(getActivity(), size);
        }
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setSize(size);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void updateProgress() {
        // Does nothing when no dialog is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.updateProgress();
        }
    }

    public void showError(String errorMsg) {
        // Resets the screen after a failure: progress dialog hidden, selection mode left, add
        // button restored outside an album, loading dialog dismissed.
        hideProgress();
        if (mSelectionManager.isInSelectionMode()) {
            mSelectionManager.cancelSelectionMode();
        }
        if (TextUtils.isEmpty(mAlbumName)) {
            mBtnAdd.setVisibility(View.VISIBLE);
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showComplete(String completeMsg) {
        // For "restore_share_complete" the selection mode and add button stay as they are, and
        // only the loading dialog is dismissed. For any other message the state resets as in
        // showError, but the progress dialog is not hidden.
        if (!TextUtils.equals(completeMsg, "restore_share_complete")) {
            if (mSelectionManager.isInSelectionMode()) {
                mSelectionManager.cancelSelectionMode();
            }
            if (TextUtils.isEmpty(mAlbumName)) {
                mBtnAdd.setVisibility(View.VISIBLE);
            }
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示toast
     */
    public void showToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false when it consumed the press by leaving selection mode. Returns true when it did
     * nothing, letting the caller continue with its default back handling.
     */
    public boolean onBackPressed() {
        boolean res = true;
        if (mSelectionManager.isInSelectionMode()) {
            mSelectionManager.cancelSelectionMode();
            res = false;
            if (TextUtils.isEmpty(mAlbumName)) {
                mBtnAdd.setVisibility(View.VISIBLE);
            }
        }

        return res;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each dialog is dismissed and cleared only if it is showing; a hidden one keeps its
        // reference.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Read by initToolBarAndBottomNavi, so it must be called before onCreateView.
     */
    public void setSelectTopView(View selectTopView) {
        this.mSelectTop = selectTopView;
    }

    /**
     * Passed to the SelectionManager only when the view is created, so it must be set before
     * onCreateView.
     */
    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        mOnSelectChangeListener = onSelectChangeListener;
    }
}
