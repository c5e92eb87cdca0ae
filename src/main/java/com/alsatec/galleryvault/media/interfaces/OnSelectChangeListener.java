package com.alsatec.galleryvault.media.interfaces;

/**
 * Told when a media list enters (true) or leaves (false) selection mode.
 */
public interface OnSelectChangeListener {
    void onSelectChange(boolean isInSelectMode);
}
