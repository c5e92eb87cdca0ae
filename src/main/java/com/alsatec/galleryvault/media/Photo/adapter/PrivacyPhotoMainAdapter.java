/*
 * Feeds a ViewPager from a caller-supplied list of tab fragments and titles each tab by the
 * fragment's class. A PrivacyPhotoFragment gets the photo tab string, a PrivPhotoAlbumSetFragment
 * gets the album tab string, and any other fragment gets an empty title. release() clears that
 * list, which is held by reference, and drops the context.
 */
package com.alsatec.galleryvault.media.Photo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.fragment.PrivPhotoAlbumSetFragment;
import com.alsatec.galleryvault.media.Photo.fragment.PrivacyPhotoFragment;

import java.util.ArrayList;

public class PrivacyPhotoMainAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private ArrayList<Fragment> mTabFragments;

    public PrivacyPhotoMainAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        super(fm);
        this.mContext = context;
        this.mTabFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Gives null for a null or empty list; an out-of-range position on a non-empty list still
        // throws.
        return mTabFragments != null && !mTabFragments.isEmpty() ? mTabFragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return mTabFragments == null ? 0 : mTabFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTabFragments == null || mTabFragments.isEmpty())
            return "";

        Fragment current = mTabFragments.get(position);

        // Stays empty for any fragment type not matched below.
        String title = "";
        if (current instanceof PrivacyPhotoFragment) {
            title = mContext.getString(R.string.photo_tab_photo);

        } else if (current instanceof PrivPhotoAlbumSetFragment) {
            title = mContext.getString(R.string.photo_tab_album);
        }

        return title;
    }

    public void release() {
        this.mContext = null;

        if (mTabFragments != null) {
            // Clearing empties the very list the caller passed in, not a copy.
            mTabFragments.clear();
            mTabFragments = null;
        }
    }
}
