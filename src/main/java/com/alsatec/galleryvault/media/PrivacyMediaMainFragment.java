/*
 * Abstract base fragment for the photo and video main page, holding a toolbar, a tab layout and a
 * view pager. onCreateView inflates the layout, runs initView, then applyTheme colors the toolbar
 * and tabs. The base initView assigns neither mTabLayout nor mViewPager, so a subclass's initView
 * must assign mTabLayout before applyTheme uses it.
 */
package com.alsatec.galleryvault.media;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.view.PrivacyViewPager;
import com.alsatec.galleryvault.theme.ThemeData;
import com.alsatec.galleryvault.theme.ThemeUtils;

/**
 * 隐私空间照片视频主页面Fragment
 */
public abstract class PrivacyMediaMainFragment extends Fragment implements View.OnClickListener {
    protected Toolbar mToolBar;

    /**
     * 编辑模式下顶部TopBar
     */
    protected View mSelectTop;
    /**
     * 顶部TopBar中的返回TextView
     */
    protected TextView mTopBarBack;

    protected TabLayout mTabLayout;
    protected PrivacyViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before applyTheme, which dereferences the fields it sets.
        View rootView = inflater.inflate(R.layout.fragment_privacy_media_main, container, false);
        initView(rootView);
        applyTheme();
        return rootView;
    }


    protected void applyTheme() {
        ThemeData themeData = ThemeUtils.getTheme(getActivity());
        mToolBar.setBackgroundColor(themeData.getToolBarBgColor());
        // Requires mTabLayout to be assigned by a subclass.
        mTabLayout.setBackgroundColor(themeData.getToolBarBgColor());

    }

    protected void initView(View rootView) {
        mToolBar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mTopBarBack = (TextView) rootView.findViewById(R.id.toolbar_title);
        mTopBarBack.setOnClickListener(this);
        mSelectTop = rootView.findViewById(R.id.layout_selection_bar);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Only the title is handled here; it hands the back action to the host activity.
            case R.id.toolbar_title:
                getActivity().onBackPressed();
                break;
        }
    }


    /**
     * Subclasses decide whether they consume the back press.
     */
    protected abstract boolean onBackPressed();

}
