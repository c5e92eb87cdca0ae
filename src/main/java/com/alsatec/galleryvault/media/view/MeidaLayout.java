/*
 * A home-screen item view that inflates a layout holding a photo entry and a video entry, both
 * MediaViewImpl views. When the home item is refreshed through updateLayoutUI, each entry is asked
 * to reset its cover after the base refresh runs.
 */
package com.alsatec.galleryvault.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.tools.home.item.HomeItemLayout;

public class MeidaLayout extends HomeItemLayout {
    private MediaViewImpl photo;
    private MediaViewImpl video;

    public MeidaLayout(Context context) {
        super(context);

        init();
    }

    public MeidaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MeidaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * All three constructors call this, so both entries are looked up right after inflation.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.media_layout_detail
                , this, true);
        photo = (MediaViewImpl) findViewById(R.id.media_layout_photo);
        video = (MediaViewImpl) findViewById(R.id.media_layout_video);
    }

    @Override
    public void updateLayoutUI() {
        super.updateLayoutUI();
        // findViewById returns null if the inflated layout has no view with that id, so each entry
        // is checked before resetCover is called.
        if (photo != null) {
            photo.resetCover();
        }

        if (video != null) {
            video.resetCover();
        }
    }
}
