/*
 * Feeds a ViewPager from a caller-supplied list of tab fragments held by reference, and titles
 * each tab by the fragment's class: PrivacyVideoFragment gets the video tab string,
 * PrivVideoAlbumSetFragment the album tab string, any other an empty title.
 */
package com.alsatec.galleryvault.media.video.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.video.fragment.PrivVideoAlbumSetFragment;
import com.alsatec.galleryvault.media.video.fragment.PrivacyVideoFragment;

import java.util.ArrayList;

public class PrivacyVideoMainAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mTabFragments;
    private Context mContext;
    public PrivacyVideoMainAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        super(fm);
        mContext = context;
        mTabFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Null when the list is missing or empty; otherwise position must be in range.
        return mTabFragments == null || mTabFragments.isEmpty() ? null : mTabFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTabFragments == null ? 0 : mTabFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or empty list yields an empty title instead of an index error.
        if(mTabFragments == null || mTabFragments.isEmpty()){
            return "";
        }
        if(mTabFragments.get(position) instanceof PrivacyVideoFragment){
            return mContext.getString(R.string.video_tab_video);
        }else if(mTabFragments.get(position) instanceof PrivVideoAlbumSetFragment){
            return mContext.getString(R.string.video_tab_album);
        }
        return "";
    }
}
