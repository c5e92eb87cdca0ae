/*
 * Hosts one media selection fragment, either photo or video, chosen from intent extras. Callers
 * fill the intent with addTypeToIntent before starting this activity: type 1 selects photos and
 * type 2 selects videos. The view id is stored both in the intent and in a static field. onCreate
 * picks a container, builds the fragment and hands it the view id. Back presses go to the fragment
 * first, and it can consume them to leave select mode.
 */
package com.alsatec.galleryvault.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.fragment.SelectPhotoFragment;
import com.alsatec.galleryvault.media.video.fragment.SelectVideoFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;

public class SelectMediaActivity extends BaseActivity {
    private int fragContentID;
    /**
     * Written by addTypeToIntent and again by createFragment from the intent, so it holds
     * whichever value was set last; it is -1 until either runs.
     */
    private static int viewId = -1;

    public static void addTypeToIntent(Intent intent, int type, int viewId) {
        intent.putExtra("fragment_id", type);
        intent.putExtra("view_id", viewId);
        // Any type other than 1 or 2 adds no enter_from extra, so getStringExtra later returns
        // null.
        if (type == 1) {
            intent.putExtra("enter_from", "enter_photo");
        } else if (type == 2) {
            intent.putExtra("enter_from", "enter_video");
        }
        SelectMediaActivity.viewId = viewId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        initView();
    }

    private void initView() {
        fragContentID = android.R.id.content;
        // Uses android.R.id.content when the layout has no fragment_content view.
        if(findViewById(R.id.fragment_content) != null){
            fragContentID = R.id.fragment_content;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = createFragment();
        // The fragment is null only when fragment_id is neither 1 nor 2; the screen then shows
        // just the layout.
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes whatever is already in the container, such as a fragment restored
            // after recreation, so only the new one remains.
            ft.replace(fragContentID, fragment);
            ft.commit();
        }
    }

    private Fragment createFragment() {
        Fragment fragment = null;
        int fragId = getFragmentId();
        viewId = getFromViewId();
        switch (fragId) {
            case 1:
                String enterFrom = getIntent().getStringExtra("enter_from");
                fragment = SelectPhotoFragment.newInstance(enterFrom);
                break;
            case 2:
                String enterFrom2 = getIntent().getStringExtra("enter_from");
                fragment = SelectVideoFragment.newInstance(enterFrom2);
                break;
            default:
                break;
        }
        // The cast assumes both fragment types extend SelectMediaFragment; the view id is set
        // before commit, so it is in place before the fragment's views exist.
        if (fragment != null) {
            ((SelectMediaFragment) fragment).setFromViewId(viewId);
        }
        return fragment;
    }

    private int getFragmentId() {
        // A missing extra defaults to 1, so the photo picker opens.
        return getIntent().getIntExtra("fragment_id", 1);
    }

    private int getFromViewId() {
        return getIntent().getIntExtra("view_id", -1);
    }

    @Override
    public void onBackPressed() {
        // Looks the fragment up by the same container id that initView chose.
        Fragment fragment= getSupportFragmentManager().findFragmentById(fragContentID);
        if(fragment instanceof SelectMediaFragment){
            // The fragment returns true only when it is not in select mode, so the first press
            // leaves select mode and the second closes the activity.
            if(((SelectMediaFragment) fragment).onBackPressed()){
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
