/*
 * Groups the model-view-presenter contracts of the photo and video vault screens as nested
 * interfaces, with no code of its own. Models hand back RxJava Observables of lists and otherwise
 * take single items or lists, presenters take paths or item lists from the screen and drive the
 * models, and views receive lists, Uris, progress and messages. An album-list pair sits beside a
 * model, view and presenter for photos and the same three for videos.
 */
package com.alsatec.galleryvault.media.mvp;

import android.net.Uri;
import android.widget.ImageView;

import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbumData;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbumPhoto;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.video.bean.PrivacyAlbumVideo;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * mvp的接口文件
 */

public class MediaMvp {

    /**
     * Its teardown method is spelled onDestroy, while the photo and video presenters declare
     * onDestory, so implementers must match each name exactly.
     */
    public interface PhotoAlbumPresenter {
        void loadAlbumData();

        void onDestroy();
    }

    public interface PhotoAlbumView {
        void setAlbumData(ArrayList<PhotoAlbumData> albums);

        void setAlbumPhotoData(List<String> photos);
    }

    /**
     * photo
     */
    public interface PhotoModel {
        /**
         * Unlike the other photo loads, this one emits plain path Strings, matching setPhotoData
         * in PhotoView.
         */
        Observable<List<String>> loadPhotoObservable();

        void savePhoto(PrivacyPhoto privacyPhoto);

        Observable<List<PrivacyPhoto>> loadPrivacyPhotoObervable();

        /**
         * Selects by numeric album id, whereas loadPrivacyAlbumPhotoObervable selects by album
         * name and path.
         */
        Observable<List<PrivacyPhoto>> loadPrivacyPhotoObervableById(int albumID);

        Observable<List<PrivacyPhoto>> loadPrivacyAlbumPhotoObervable(String albumName, String path);

        void restorePhoto(PrivacyPhoto photo);

        /**
         * Takes and returns one photo, while deletePhotoFromDatabase takes a whole list, so files
         * can be handled one at a time and the database in one batch.
         */
        PrivacyPhoto deletePhotoFromSDCard(PrivacyPhoto photo);

        void deletePhotoFromDatabase(List<PrivacyPhoto> photos);

        String decryptDisplayPhoto(PrivacyPhoto photo);

        void encryptDisplayPhoto(String path);

        String restoreSharePhoto(PrivacyPhoto photo);

        void checkFileEncrypted();

        void release();
    }

    public interface PhotoView {
        //设置首页图片
        void setPhotoData(List<String> photos);

        //设置私密相册图片

        void setPrivacyAlbumPhotoData(List<PrivacyAlbumPhoto> photos);

        void setPrivacyPhotoData(List<PrivacyPhoto> photos);

        void sharePhoto(List<Uri> uris);

        void showError(String msg);

        void showToast(String msg);

        void showProgress(int max, String action);

        void hideProgress();

        void updateProgress();

        void showComplete(String action);
    }

    public interface PhotoPresenter {
        void loadPhoto();

        void addPhotoToPrivacy(List<String> paths);

        void addPhotoToPrivacy(List<String> paths, int count);

        void checkAndLoadPrivacyAlbum(int count);

        void addPhotoToPrivacyAlbum(List<String> paths);

        void loadPrivacyPhoto();

        void loadPrivacyAlbumPhoto(String name, String path);

        void restorePhoto(List<PrivacyPhoto> photo);

        void deletePhoto(List<PrivacyPhoto> photo);

        void checkAndLoadPrivacyAlbum();

        void displayPhoto(PrivacyPhoto photo, ImageView img, int type);

        void restoreSharePhoto(List<PrivacyPhoto> photo);

        void onDestory();

        /**
         * Returns the RxJava Subscription, which the caller can unsubscribe to cancel the load;
         * the other photo loads return nothing.
         */
        Subscription loadPrivacyPhotoById(int albumID);
    }

    /**
     * video
     */
    public interface VideoModel {
        /**
         * Emits PrivacyVideo objects rather than path Strings as the photo equivalent does,
         * matching setVideoData.
         */
        Observable<List<PrivacyVideo>> loadVideoObservable();

        void saveVideo(PrivacyVideo privacyVideo);

        Observable<List<PrivacyVideo>> loadPrivacyVideoObervable();

        Observable<List<PrivacyVideo>> loadPrivacyVideoAlbumObervable(String albumName, String path);

        void release();

        PrivacyVideo deleteVideoFromSDCard(PrivacyVideo privacyVideo);

        void deleteVideoFromDatabase(List<PrivacyVideo> privacyVideo);

        void checkFileEncrypted();

        String decryptPlayVideo(PrivacyVideo video);

        void encryptPlayVideo(String path);

        String restoreShareVideo(PrivacyVideo photo);

        /**
         * Returns an int, unlike restorePhoto in PhotoModel, which returns nothing.
         */
        int restoreVideo(PrivacyVideo privacyVideo);

        Observable<List<PrivacyVideo>> loadAlbumVideoObservable(String video);
    }

    public interface VideoView {
        //设置首页视频
        void setVideoData(List<PrivacyVideo> videos);

        //设置私密相册视频
        void setPrivacyVideoAlbumData(List<PrivacyAlbumVideo> videos);

        void setPrivacyVideoData(List<PrivacyVideo> videos);

        void shareVideo(List<Uri> uris);

        void showToast(String msg);

        void showProgress(int max, String action);

        void hideProgress();

        void updateProgress();

        void showComplete(String action);


        void showError(String msg);

        void playVideo(Uri uri);
    }

    public interface VideoPresenter {
        //加载普通相册
        Subscription loadVideo();

        //添加到私密
        void addVideoToPrivacy(PrivacyVideo video);

        void addVideoToPrivacy(List<PrivacyVideo> videos);

        //加载私密视频相册
        void checkAndLoadPrivacyAlbum();

        //添加到一个已经存在的视频文件夹中
        void addVideoToPrivacyAlbum(List<PrivacyVideo> videos);

        //展开加密相册
        Subscription loadPrivacyVideo();

        //展开視頻文件夾相冊
        void loadPrivacyAlbumVideo(String name, String path);

        //从私密相册恢复到相册
        void restoreVideo(List<PrivacyVideo> video);

        //从私密相册,点击播放
        void restorePlayVideo(PrivacyVideo video);

        //从私密相册删除
        void deleteVideo(List<PrivacyVideo> video);

        //从私密相册分享
        void restoreShareVideo(List<PrivacyVideo> video);

        void onDestory();

        /**
         * Takes a list of path Strings, unlike VideoModel.encryptPlayVideo, which takes one path.
         */
        void encryptPlayVideo(List<String> videos);
    }

}
