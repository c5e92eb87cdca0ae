/*
 * Shows the contents of one album. It reads the album name, album path and fragment type from the
 * launching intent. It places a photo or video fragment into android.R.id.content. Back presses
 * are offered to that fragment before the activity handles them.
 */
package com.alsatec.galleryvault.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.fragment.PrivacyPhotoFragment;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.fragment.PrivacyVideoFragment;
import com.alsatec.tools_privacyspacy.BaseActivity;

public class PrivacyAlbumActivity extends BaseActivity {
    /**
     * Used both to place the fragment and to find it again on back presses, so the two must stay
     * the same id.
     */
    private int fragContentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_album);
        initView();
    }

    private void initView() {
        fragContentID = android.R.id.content;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = createFragment();
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replaces whatever is in the container on every onCreate, including when the activity
            // is recreated.
            transaction.replace(fragContentID, fragment);
            transaction.commit();

        }
    }

    private Fragment createFragment() {
        Fragment fragment = null;
        Intent intent = getIntent();
        // Either extra may be null; both are passed to newInstance unchanged.
        String albumName = intent.getStringExtra("album_name");
        String albumPath = intent.getStringExtra("album_path");
        // A missing extra opens photos. Any other value shows no fragment.
        int fragmentId = intent.getIntExtra("fragment_type", MediaUtils.MEDIA_TYPE_PHOTO);
        switch (fragmentId) {
            case MediaUtils.MEDIA_TYPE_PHOTO:
                fragment = PrivacyPhotoFragment.newInstance(albumPath,albumName);

                break;

            case MediaUtils.MEDIA_TYPE_VIDEO:
                fragment = PrivacyVideoFragment.newInstance(albumPath,albumName);
                break;

        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(fragContentID);
        // With no fragment, or one that is not a PrivacyMediaFragment, the press goes straight to
        // the default handling.
        if (fragment instanceof PrivacyMediaFragment) {

            PrivacyMediaFragment privacyMediaFragment = (PrivacyMediaFragment) fragment;
            // the fragment returns true when the activity may go back
            boolean canGoBack = privacyMediaFragment.onBackPressed();
            if (!canGoBack) {
                return;
            }
        }
        super.onBackPressed();
    }
}
