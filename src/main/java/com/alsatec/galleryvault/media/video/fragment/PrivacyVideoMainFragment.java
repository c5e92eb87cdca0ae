/*
 * Shows the hidden-video screen as a two-tab pager: a video list tab first and an album-set tab
 * second, with the tabs bound to a tab layout. The toolbar menu adds a home-screen shortcut or
 * asks the list tab to change its cover. Callers must set fromViewID before initView runs, because
 * that value decides which menu items are visible. While the list tab is in select mode, tab
 * paging is switched off. Back presses are passed to the list tab, which decides whether the
 * screen may close.
 */
package com.alsatec.galleryvault.media.video.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.PrivacyMediaMainFragment;
import com.alsatec.galleryvault.media.interfaces.OnSelectChangeListener;
import com.alsatec.galleryvault.media.video.adapter.PrivacyVideoMainAdapter;
import com.alsatec.galleryvault.media.view.PrivacyViewPager;
import com.alsatec.galleryvault.util.AppStatistics;
import com.alsatec.galleryvault.util.ShortCutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrivacyVideoMainFragment extends PrivacyMediaMainFragment implements OnSelectChangeListener {
    private static final String TAG = "PrivacyVideoMainFragment";
    /**
     * Any negative value hides the delete-album item, but only exactly -1 shows the add-shortcut
     * item. For example, -2 hides both items, and 3 shows delete-album and hides add-shortcut.
     */
    private int fromViewID = -1;
    private PrivacyVideoMainAdapter mAdapter;
    private MenuItem mDelCoverItem;
    private ArrayList<Fragment> mTabFragments;
    private MenuItem mAddShortcutItem;
    public static PrivacyVideoMainFragment newInstance() {
        return new PrivacyVideoMainFragment();
    }

    public void setFromViewID(int fromViewID) {
        this.fromViewID = fromViewID;
    }

    /**
     * Returns true for every item, including ids not listed in the switch, so each toolbar menu
     * click counts as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.add_shortcut:
                    addVideoShortcut();
                    break;
                case R.id.change_cover:
                    changeCover();
                    break;
            }
            return true;
        }
    };

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mTopBarBack.setText(R.string.video_privacy_title);
        mToolBar.inflateMenu(R.menu.privacy_media_pop);
        mToolBar.setOnMenuItemClickListener(onMenuItemClickListener);
        initViewPager(rootView);
        // Recolors every direct TextView child of the toolbar with the navigation menu color.
        for (int i = 0; i < mToolBar.getChildCount(); i++) {
            if (mToolBar.getChildAt(i) instanceof TextView) {
                ((TextView) mToolBar.getChildAt(i)).setTextColor(getResources().getColor(R.color.theme_galleryvault_navigation_menu_color));
            }
        }
        // The lookups only work after inflateMenu has run. The null checks below cover a menu
        // resource that lacks either item.
        mDelCoverItem = mToolBar.getMenu().findItem(R.id.delete_album);
        mAddShortcutItem = mToolBar.getMenu().findItem(R.id.add_shortcut);
        if (null != mDelCoverItem) {
            if (fromViewID < 0) {
                mDelCoverItem.setVisible(false);
            } else {
                mDelCoverItem.setVisible(true);
            }
        }
        if (null != mAddShortcutItem) {
            if (fromViewID == -1) {
                mAddShortcutItem.setVisible(true);
            } else {
                mAddShortcutItem.setVisible(false);
            }
        }
    }

    private void initViewPager(View rootView) {
        initTabFragments();
        // mTabLayout and mViewPager are inherited fields. setupWithViewPager builds the tabs from
        // the pager's adapter, so the adapter has to be set first.
        mTabLayout = (TabLayout) rootView.findViewById(R.id.media_tablayout);
        mAdapter = new PrivacyVideoMainAdapter(getChildFragmentManager(), getActivity(), mTabFragments);
        mViewPager = (PrivacyViewPager) rootView.findViewById(R.id.media_viewpager);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initTabFragments() {
        if (mTabFragments == null) {
            mTabFragments = new ArrayList<Fragment>();
        }
        // Clearing the list stops a repeated initView from adding the tabs twice. The
        // PrivacyVideoFragment must stay at index 0, because changeCover and onBackPressed both
        // read position 0.
        mTabFragments.clear();
        PrivacyVideoFragment videoFragment = PrivacyVideoFragment.newInstance(null, null);
        // The list tab receives the shared select top bar and reports select-mode changes back to
        // this fragment through onSelectChange.
        videoFragment.setSelectTopView(mSelectTop);
        videoFragment.setOnSelectChangeListener(this);
        mTabFragments.add(videoFragment);
        mTabFragments.add(PrivVideoAlbumSetFragment.newInstance());
    }

    @Override
    public void onSelectChange(boolean isInSelectMode) {
        // Entering select mode (true) disables swiping between tabs, and leaving it turns swiping
        // back on.
        mViewPager.setPagingEnabled(!isInSelectMode);
    }

    private void addVideoShortcut() {
        try {
            AppStatistics.countEvent(getContext(), "video_add_shotcut", "mode", "video_shotcut");
            Map<String, String> map = new HashMap<>();
            map.put("mode", "video_shotcut");
            String shortCutName = getString(R.string.video_shortcut_name);
            int shortCutIcon = R.mipmap.ic_video_launcher;
            Intent intent = ShortCutUtils.getShortCutIntent(getActivity(), "com.alsatec.galleryvault.SHORTCUT_VIDEO");
            ShortCutUtils.addShortCut(getActivity(), shortCutName, shortCutIcon, intent);
        } catch (Exception e) {
            Log.d("xxx", "addPhotoShortcut Exception " + e);
            e.printStackTrace();
        }
    }

    private void changeCover() {
        if (mAdapter != null) {
            // Works on the first page only; the instanceof check skips the call if that page is
            // not a PrivacyVideoFragment.
            Fragment fragment = mAdapter.getItem(0);
            if (null != fragment) {
                if (fragment instanceof PrivacyVideoFragment) {
                    ((PrivacyVideoFragment) fragment).changeCover();
                }
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        boolean canShutDown = true;
        if (mTabFragments != null && !mTabFragments.isEmpty()) {
            // The cast relies on initTabFragments placing the video list at index 0. When the list
            // is null or empty, the method returns true and the screen may close.
            PrivacyVideoFragment videoFragment = (PrivacyVideoFragment) mTabFragments.get(0);
            canShutDown = videoFragment.onBackPressed();
        }
        return canShutDown;
    }
}
