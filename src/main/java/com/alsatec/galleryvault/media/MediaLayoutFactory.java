/*
 * Supplies the home screen's media item. It inflates homeitem_media_layout against the parent
 * without attaching it, then returns it through a cast to MeidaLayout, so the layout's root view
 * must be of that type.
 */
package com.alsatec.galleryvault.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.view.MeidaLayout;
import com.alsatec.tools.home.IHomeItemFactory;
import com.alsatec.tools.home.item.HomeItemLayout;

public class MediaLayoutFactory implements IHomeItemFactory {
    @Override
    public HomeItemLayout createHomeItemLayout(Context context, ViewGroup parent) {
        return (MeidaLayout) LayoutInflater.from(context).inflate(R.layout.homeitem_media_layout, parent, false);
    }
}
