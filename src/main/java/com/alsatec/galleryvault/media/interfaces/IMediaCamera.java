package com.alsatec.galleryvault.media.interfaces;

/**
 * Implemented by the activity hosting the home tiles: captures a photo or video straight into the vault.
 */
public interface IMediaCamera {
    void capturePrivatePhoto(int viewId);

    void capturePrivateVideo();
}
