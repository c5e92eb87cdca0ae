/*
 * Hosts the photo or video main screen. The container is R.id.fragment_content when the layout has
 * it, and android.R.id.content otherwise. The screen type comes from the fragment_id extra, which
 * defaults to photos. The view_id extra, which defaults to -1, is read before the fragment is
 * built and handed to it through setFromViewID. Back presses go to a PrivacyMediaMainFragment
 * first, and the activity only handles them if the fragment allows it.
 */
package com.alsatec.galleryvault.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.fragment.PrivacyPhotoMainFragment;
import com.alsatec.galleryvault.media.video.fragment.PrivacyVideoMainFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;

public class PrivacyMediaActivity extends BaseActivity {
    private static final String TAG ="PrivacyMediaActivity" ;
    public static final String KEY_FRAGMENT_ID = "fragment_id";
    public static final int FRAGMENT_ID_PHOTO = 1;
    public static final int FRAGMENT_ID_VIDEO = 2;
    /**
     * Must match the container used in initView, because onBackPressed looks the fragment up by
     * this id.
     */
    private int fragContentID;

    /**
     * Set in initView before createFragment runs, since createFragment passes it to the new
     * fragment; reordering would hand the fragment -1.
     */
    private int fromViewID =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_media);
        initView();
    }

    private void initView() {
        fragContentID= android.R.id.content;
        // Prefers the layout's own container and falls back to the window content only when the
        // layout lacks it.
        if(findViewById(R.id.fragment_content)!=null)
        {
            fragContentID=R.id.fragment_content;
        }

        fromViewID = getFromViewId();
        Log.v(TAG,"fromViewID :"+fromViewID);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = createFragment();
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(fragContentID, fragment);
            transaction.commit();

        }
    }

    private Fragment createFragment() {
        Fragment fragment = null;
        int fragmentId = getFragmentId();
        // Any id other than the two constants leaves fragment null, and initView then adds
        // nothing.
        switch (fragmentId) {
            case FRAGMENT_ID_PHOTO:
                fragment = PrivacyPhotoMainFragment.newInstance();

                ((PrivacyPhotoMainFragment) fragment).setFromViewID(fromViewID);
                break;

            case FRAGMENT_ID_VIDEO:
                fragment = PrivacyVideoMainFragment.newInstance();

                ((PrivacyVideoMainFragment) fragment).setFromViewID(fromViewID);
                break;

        }
        return fragment;
    }

    private int getFragmentId() {
        Intent intent = getIntent();
        return intent.getIntExtra(KEY_FRAGMENT_ID, FRAGMENT_ID_PHOTO);
    }
    /**
     * Read from the view_id extra, which is a separate key from KEY_FRAGMENT_ID.
     */
    public int getFromViewId() {
        Intent intent = getIntent();
        return intent.getIntExtra("view_id", -1);
    }

    @Override
    public void onBackPressed() {
        // Uses the same container id that initView chose, so the fragment it placed is the one
        // found here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(fragContentID);
        if (fragment instanceof PrivacyMediaMainFragment) {

            PrivacyMediaMainFragment privacyMediaFragment = (PrivacyMediaMainFragment) fragment;
            // the fragment returns true when the activity may go back
            boolean canGoBack = privacyMediaFragment.onBackPressed();
            if (!canGoBack) {
                return;
            }
        }
        super.onBackPressed();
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
