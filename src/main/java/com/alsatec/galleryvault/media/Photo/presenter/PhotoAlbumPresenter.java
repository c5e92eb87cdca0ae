package com.alsatec.galleryvault.media.Photo.presenter;

import android.content.Context;

import com.alsatec.galleryvault.media.Photo.bean.PhotoAlbumData;
import com.alsatec.galleryvault.media.Photo.bean.PhotoData;
import com.alsatec.galleryvault.media.Photo.model.PhotoAlbumModel;
import com.alsatec.galleryvault.media.mvp.MediaMvp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the device's photo albums, or the photos of one album folder, from the media store for
 * the album screens. One load is taken from the live query; errors hand the view null.
 */
public class PhotoAlbumPresenter implements MediaMvp.PhotoAlbumPresenter {
    private Context mContext;
    private MediaMvp.PhotoAlbumView mView;
    private Subscription mSubscription;

    public PhotoAlbumPresenter(Context context, MediaMvp.PhotoAlbumView view) {
        mContext = context.getApplicationContext();
        mView = view;
    }

    @Override
    public void loadAlbumData() {
        load(null, new Func1<List<PhotoData>, Object>() {
            @Override
            public Object call(List<PhotoData> photos) {
                // One album per folder, in the order the folders first appear.
                Map<String, PhotoAlbumData> albums = new LinkedHashMap<>();
                for (PhotoData photo : photos) {
                    String folder = new File(photo.getPath()).getParent();
                    PhotoAlbumData album = albums.get(folder);
                    if (album == null) {
                        album = new PhotoAlbumData();
                        album.setTitle(photo.getBucket());
                        album.setCoverPath(photo.getPath());
                        album.setSubImgPaths(new ArrayList<String>());
                        albums.put(folder, album);
                    }
                    album.getSubImgPaths().add(photo.getPath());
                    album.setTotalCount(album.getSubImgPaths().size());
                }
                return new ArrayList<>(albums.values());
            }
        });
    }

    public void loadAlbumPhotoData(String albumPath) {
        load(albumPath, new Func1<List<PhotoData>, Object>() {
            @Override
            public Object call(List<PhotoData> photos) {
                ArrayList<String> paths = new ArrayList<>();
                for (PhotoData photo : photos) {
                    paths.add(photo.getPath());
                }
                return paths;
            }
        });
    }

    private void load(final String albumPath, Func1<List<PhotoData>, Object> mapper) {
        mSubscription = PhotoAlbumModel.getInstance(mContext).loadPhotoObservable(albumPath)
                .take(1)
                .subscribeOn(Schedulers.io())
                .map(mapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onNext(null);
                    }

                    @Override
                    public void onNext(Object data) {
                        if (mView == null) {
                            return;
                        }
                        if (albumPath == null) {
                            mView.setAlbumData((ArrayList<PhotoAlbumData>) data);
                        } else {
                            mView.setAlbumPhotoData((List<String>) data);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mView = null;
    }
}
