/*
 * Creates the album detail item view by inflating album_layout_detail unattached; the cast needs
 * that layout's root to be a MediaViewImpl.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.mvp.MediaViewImpl;
import com.alsatec.tools.home.IHomeItemFactory;

public class AlbumDetailLayoutFactory implements IHomeItemFactory {
    @Override
    public MediaViewImpl createHomeItemLayout(Context context, ViewGroup parent) {
        return (MediaViewImpl) LayoutInflater.from(context).inflate(R.layout.album_layout_detail, parent, false);
    }
}
