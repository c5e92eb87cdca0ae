/*
 * Creates an album item view by inflating album_layout without attaching it to the parent; the
 * cast needs that layout's root to be an AlbumLayout.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.view.AlbumLayout;
import com.alsatec.tools.home.IHomeItemFactory;

public class AlbumLayoutFactory implements IHomeItemFactory {
    @Override
    public AlbumLayout createHomeItemLayout(Context context, ViewGroup parent) {
        return (AlbumLayout) LayoutInflater.from(context).inflate(R.layout.album_layout, parent, false);
    }
}
