package com.alsatec.galleryvault.media.interfaces;

import android.graphics.Bitmap;

/**
 * A home media tile, as its presenter drives it.
 */
public interface IMediaView {
    void resetCover();

    void priviewPrivateMedia();

    void addMediaFromGallery();

    void addMediaFromCamera();

    void setCover(Bitmap bitmap);

    void setCoverSize(int size);

    void setCoverColor(int color);

    void setEmptyState(boolean isEmptyState);

    void setPrivatePhotoCount(int count);

    void setMediaViewName(String name);

    void setMediaViewName();
}
