package com.alsatec.galleryvault.media.Photo.bean;

import java.util.List;

/**
 * A device photo album: its title, cover, photo paths and count.
 */
public class PhotoAlbumData {

    private String title;
    private String coverPath;
    private List<String> subImgPaths;
    private int totalCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<String> getSubImgPaths() {
        return subImgPaths;
    }

    public void setSubImgPaths(List<String> subImgPaths) {
        this.subImgPaths = subImgPaths;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
