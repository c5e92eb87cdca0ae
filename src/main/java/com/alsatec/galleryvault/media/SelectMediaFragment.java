/*
 * Base class for the media selection screens. It inflates a shared layout with a toolbar, an
 * empty-state text, a list and an OK/Cancel bottom bar, applies the current theme, and shows a
 * loading dialog until progress is reported. Subclasses supply initRecyclerView, which must assign
 * mRvList because initView and applyTheme use it right after. They also supply addToPrivacy and
 * clearSelected. Select-mode state lives in BottomNavigation, and both the Cancel button and
 * onBackPressed consult it. The loading and progress dialogs are kept in fields and reused.
 */
package com.alsatec.galleryvault.media;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;
import com.alsatec.galleryvault.ui.BottomNavigation;
import com.alsatec.tools_privacyspacy.animation.overscroll.OverScrollDecoratorHelper;
import com.alsatec.tools_privacyspacy.utils.StatusBarCompat;
import com.alsatec.tools_privacyspacy.widget.PrivacyLoadingDialog;
import com.alsatec.tools_privacyspacy.widget.PrivacyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectMediaFragment extends Fragment implements
        View.OnClickListener {

    public static final int REQUEST_GET_FROM_GALLERY = 0x0001;

    protected RecyclerView mRvList;
    protected TextView mEmptyView;
    /**
     * Starts empty and is neither read nor written in this class, so its contents come from
     * subclasses.
     */
    protected List<String> selectImgs = new ArrayList<>();
    protected PrivacyProgressDialog mProgressDialog;
    protected View mBottomControl;
    protected TextView mBottomOk;
    protected TextView mBottomCancel;
    protected TextView mTopBarTitle;
    protected ImageView mTopBarTake;
    protected Toolbar mTopBar;
    protected BottomNavigation mBottomNavi;
    protected View mRootView;
    protected PrivacyLoadingDialog mLoadingDialog;
    protected String enterFrom = "";
    /**
     * Stays -1 unless the hosting activity calls setFromViewId, which SelectMediaActivity does
     * before committing the fragment.
     */
    protected int viewFrom = -1;


    public SelectMediaFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_select_media, container,
                false);
        initView(rootView);
        // Must run after initView, because it colors views found there, including the list set by
        // the subclass.
        applyTheme();
        // The dialog is created once and reused if the view is rebuilt; it stays up until
        // hideProgress, updateProgress or onDetach dismisses it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new PrivacyLoadingDialog(getActivity());
        }
        mLoadingDialog.show();

        return rootView;
    }

    public int getFromViewId() {
        return viewFrom;
    }

    public void setFromViewId(int viewFrom) {
        this.viewFrom = viewFrom;
    }

    private void applyTheme() {
        ThemeData themeData = ThemeUtils.getTheme(getActivity());
        int titleColor = themeData.getToolBarBgColor();
        mTopBar.setBackgroundColor(titleColor);
        StatusBarCompat.compat(getActivity(), titleColor);
        mBottomControl.setBackgroundColor(themeData.getFloatLayoutBgColor());
        mBottomOk.setTextColor(themeData.getIconColor());
        mBottomCancel.setTextColor(themeData.getIconColor());
        mRvList.setBackgroundColor(themeData.getActivityBgColor());
        mRootView.setBackgroundColor(themeData.getActivityBgColor());
        mEmptyView.setTextColor(themeData.getEmputyTextColor());
        // The relative compound drawables come in the order start, top, end, bottom, so index 1 is
        // the icon above the empty text.
        Drawable drawable = mEmptyView.getCompoundDrawablesRelative()[1];
        if (drawable != null) {
            // SRC_IN keeps the icon's shape but paints it entirely in the theme color.
            drawable.setColorFilter(themeData.getEmputyIconColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initView(View rootView) {

        initToolBarAndBottomNavi(rootView);

        mRootView = rootView;
        mEmptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        mBottomOk = (TextView) rootView.findViewById(R.id.media_bottom_ok);
        mBottomCancel = (TextView) rootView.findViewById(R.id.media_bottom_cancel);

        mEmptyView.setOnClickListener(this);

        mBottomOk.setOnClickListener(this);
        mBottomCancel.setOnClickListener(this);

        initRecyclerView(rootView);

        // Relies on initRecyclerView having set mRvList; a null list would fail here.
        OverScrollDecoratorHelper.setUpOverScroll(mRvList, 0);
    }

    protected void initToolBarAndBottomNavi(View rootView) {
        mTopBar = (Toolbar) rootView.findViewById(R.id.top_bar);
        mTopBarTitle = (TextView) rootView.findViewById(R.id.toolbar_title);
        mTopBarTake = (ImageView) rootView.findViewById(R.id.toolbar_take_media);
        mTopBarTitle.setOnClickListener(this);
        mTopBarTake.setOnClickListener(this);
        // Recolors every direct TextView child of the toolbar with the navigation menu color,
        // which overrides any theme color on those titles.
        for(int i = 0 ;i<mTopBar.getChildCount();i++){
            Log.v("GifHeaderParser","child i:" + mTopBar.getChildAt(i));
            if(mTopBar.getChildAt(i) instanceof TextView){
                ((TextView) mTopBar.getChildAt(i)).setTextColor(getResources().
                        getColor(R.color.theme_galleryvault_navigation_menu_color));
            }
        }


        mBottomControl = rootView.findViewById(R.id.media_select_bottom);
        // Wraps the bottom bar; enterSelectMode and exitSelectMode below call into it.
        mBottomNavi = new BottomNavigation(mBottomControl);
    }

    protected abstract void initRecyclerView(View rootView);

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.media_bottom_cancel:
                exitSelectMode();
                break;
            case R.id.media_bottom_ok:
                addToPrivacy();
                break;
            case R.id.toolbar_title:
                getActivity().onBackPressed();
                break;
            case R.id.toolbar_take_media:
                addToPrivacyFromThird();
                break;
        }
    }

    /**
     * Empty by default, so the toolbar take icon does nothing unless a subclass overrides this.
     */
    protected void addToPrivacyFromThird() {
    }

    protected void enterSelectMode() {
        mBottomNavi.enterSelectMode();
    }

    protected void exitSelectMode() {
        // Selections are cleared before the bar leaves select mode, so no stale items remain for
        // the next OK.
        clearSelected();
        mBottomNavi.exitSelectMode();
    }

    protected abstract void addToPrivacy();

    /**
     * Empty default for subclasses that act on an explicit list of paths.
     */
    protected void addToPrivacy(List<String> selectPaths){

    }


    /**
     * @return 是否退出Fragment
     */
    public boolean onBackPressed() {
        // SelectMediaActivity closes only when this returns true, so in select mode a back press
        // just exits select mode.
        if (mBottomNavi.isInSelectMode()) {
            exitSelectMode();
            return false;
        } else {
            return true;
        }
    }

    public void showProgress(int total, String message) {
        // Dismissing any showing dialog first makes the isShowing check below pass, so a call such
        // as showProgress(5, msg) after an earlier run of 3 reuses the same dialog, resized to 5.
        hideProgress();
        if (mProgressDialog == null) {
            mProgressDialog = new PrivacyProgressDialog(this.getActivity(), total);
        }

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setSize(total);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    /**
     * 隐藏 progress dialog以及 loading dialog
     */
    public void hideProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Advances the progress dialog by one step per call; the first call also closes the loading
     * dialog that onCreateView opened.
     */
    public void updateProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.updateProgress();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dialogs are released only if they are still showing; a dismissed dialog stays referenced
        // and is reused.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected abstract void clearSelected();

    protected void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        // The dialog cannot be cancelled, and both buttons share one listener, which tells them
        // apart by the which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }
}
