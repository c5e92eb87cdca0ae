/*
 * Presenter for the photo screens of a vault app. It loads gallery paths, hidden ("privacy") photo
 * records and per-folder album groupings from the shared model as delayed Rx streams, drops
 * records whose files are gone, and passes results to the view on the main thread. Writes such as
 * hiding, restoring, deleting and encrypting for playback are not done here: each is sent to
 * FileProcesseService as an Intent with a "process_type", a "data_list" and an action string.
 * Display asks the model to decrypt a photo off the main thread, then loads the returned path with
 * Glide. Load subscriptions are kept so onDestory can cancel them, and most entry points do
 * nothing once onDestory has cleared the context or model.
 */
package com.alsatec.galleryvault.media.Photo.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbumPhoto;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.model.PhotoModel;
import com.alsatec.galleryvault.media.mvp.MediaMvp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoPresenter implements MediaMvp.PhotoPresenter {
    private Context mContext;
    private MediaMvp.PhotoView mPhotoView;
    private MediaMvp.PhotoModel mModel;
    /**
     * Load subscriptions kept so onDestory can cancel them. The field becomes null there, which is
     * why every add is guarded by a null check.
     */
    private ArrayList<Subscription> mSubscriptions;
    private static final String TAG = "PhotoPresenter";
    /**
     * Display width in pixels, cached the first time displayPhoto runs; 0 means not read yet.
     */
    private int screenWidth = 0;
    /**
     * Glide request manager bound to the constructor's context; stopped and cleared in onDestory.
     */
    private RequestManager mGlideManager;
    public PhotoPresenter(Context context, MediaMvp.PhotoView photoView) {
        mContext = context;
        mPhotoView = photoView;
        // The model comes from PhotoModel.getInstance, so every presenter built with that call
        // shares one model instance.
        mModel = PhotoModel.getInstance(context);
        mSubscriptions = new ArrayList<>();
        mGlideManager = Glide.with(context);
    }

    @Override
    public void loadPhoto() {
        // Skips the load once onDestory has cleared the context or the model.
        if(mContext!= null && mModel!=null) {
            Subscription subscription = mModel.loadPhotoObservable()
                    .delay(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<String>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            mPhotoView.hideProgress();
                            mPhotoView.setPhotoData(null);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<String> images) {
                            mPhotoView.setPhotoData(images);
                        }
                    });
            // After onDestory the list is null; skipping the add avoids a NullPointerException
            // when a load is started late.
            if(mSubscriptions!=null) {
                mSubscriptions.add(subscription);
            }
        }
    }

    @Override
    public void loadPrivacyPhoto() {
        if(mContext!= null && mModel!=null) {
            Subscription subscription = mModel.loadPrivacyPhotoObervable()
                    .delay(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<List<PrivacyPhoto>,
                            ArrayList<PrivacyPhoto>>() {
                        // Keep only photos whose encrypted file or shared copy still exists
                        @Override
                        public ArrayList<PrivacyPhoto> call(List<PrivacyPhoto> photos) {
                            ArrayList<PrivacyPhoto> exitPhotos = new ArrayList<PrivacyPhoto>();
                            for (PrivacyPhoto photo : photos) {
                                File privFile = new File(photo.getPrivacyPath());
                                // Example: source "/sdcard/DCIM/a.jpg" gives ".jpg", so the shared
                                // copy is looked up at privacy path + ".jpg". A source path with
                                // no "." gives "".
                                int dot = photo.getSourcePath().lastIndexOf(".");
                                String extension = dot < 0 ? "" : photo.getSourcePath().substring(dot);
                                File shareFile = new File(photo.getPrivacyPath() + extension);
                                Log.v(TAG,"privFile:"+privFile+",mimeType:"+extension+",shareFile:"+shareFile);
                                // A record is kept if either file is present, e.g. privacy path p
                                // with source x.png survives when p or p.png exists.
                                if (privFile.exists() || shareFile.exists()) {
                                    exitPhotos.add(photo);
                                }
                            }
                            return exitPhotos;
                        }
                    })
                    .subscribe(new Subscriber<List<PrivacyPhoto>>() {
                        @Override
                        public void onCompleted() {
                            mPhotoView.showComplete("load_complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            mPhotoView.setPrivacyPhotoData(null);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<PrivacyPhoto> images) {
                            mPhotoView.setPrivacyPhotoData(images);
                        }
                    });
            if(mSubscriptions!=null) {
                mSubscriptions.add(subscription);
            }
        }
    }

    @Override
    public Subscription loadPrivacyPhotoById(final int id) {
        if(mContext!= null && mModel!=null) {
            Subscription subscription =  mModel.loadPrivacyPhotoObervableById(id)
                    .delay(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<List<PrivacyPhoto>,
                            ArrayList<PrivacyPhoto>>() {
                        // Keep only photos whose encrypted file or shared copy still exists
                        @Override
                        public ArrayList<PrivacyPhoto> call(List<PrivacyPhoto> photos) {
                            ArrayList<PrivacyPhoto> exitPhotos = new ArrayList<PrivacyPhoto>();
                            for (PrivacyPhoto photo : photos) {
                                File privFile = new File(photo.getPrivacyPath());
                                int dot = photo.getSourcePath().lastIndexOf(".");
                                String extension = dot < 0 ? "" : photo.getSourcePath().substring(dot);
                                File shareFile = new File(photo.getPrivacyPath() + extension);
                                Log.v(TAG,"privFile:"+privFile+",mimeType:"+extension+",shareFile:"+shareFile);
                                if (privFile.exists() || shareFile.exists()) {
                                    exitPhotos.add(photo);
                                }
                            }
                            return exitPhotos;
                        }
                    })
                    .subscribe(new Subscriber<List<PrivacyPhoto>>() {
                        @Override
                        public void onCompleted() {
                            mPhotoView.showComplete("load_complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            mPhotoView.setPrivacyPhotoData(null);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<PrivacyPhoto> images) {
                            mPhotoView.setPrivacyPhotoData(images);
                        }
                    });
            if(mSubscriptions!=null) {
                mSubscriptions.add(subscription);
            }
            // The same object is also stored in mSubscriptions, so onDestory cancels it too.
            return subscription;
        }
        return null;
    }

    @Override
    public void loadPrivacyAlbumPhoto(final String albumPath,String albumName) {
        if(mContext!= null && mModel!=null) {
            Subscription subscription = mModel.loadPrivacyAlbumPhotoObervable(albumPath,albumName)
                    .delay(300, TimeUnit.MILLISECONDS)
                    .map(new Func1<List<PrivacyPhoto>, List<PrivacyAlbumPhoto>>() {
                        @Override
                        public List<PrivacyAlbumPhoto> call(List<PrivacyPhoto> photos) {
                            // sortPhotoByBucketName also drops records with no file on disk, so
                            // empty folders never become albums.
                            Map<String, List<PrivacyPhoto>> sortData = sortPhotoByBucketName(photos);
                            List<PrivacyAlbumPhoto> albumPhotos = new ArrayList<PrivacyAlbumPhoto>();
                            Set<String> buckets = sortData.keySet();
                            // The keys come from a HashMap, so the order of albums in the result
                            // is unspecified and can differ between loads.
                            for (String bucket : buckets) {
                                File bucketFile = new File(bucket);
                                PrivacyAlbumPhoto albumphoto = new PrivacyAlbumPhoto();
                                // The key is usually a parent directory, e.g.
                                // "/sdcard/DCIM/Camera" gives the album name "Camera".
                                albumphoto.setBucketName(bucketFile.getName());
                                albumphoto.setPhotos(sortData.get(bucket));
                                albumPhotos.add(albumphoto);
                            }
                            return albumPhotos;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<PrivacyAlbumPhoto>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<PrivacyAlbumPhoto> data) {
                            mPhotoView.setPrivacyAlbumPhotoData(data);
                        }
                    });
                if (mSubscriptions != null) {
                    mSubscriptions.add(subscription);
                }
        }
    }

    @Override
    public void addPhotoToPrivacy(List<String> photos) {
        if(photos.size()>0 && mContext!=null) {
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
            // The raw cast needs photos to be an ArrayList at runtime; any other List type throws
            // ClassCastException.
            intent.putParcelableArrayListExtra("data_list",(ArrayList) photos);
            intent.setAction("action_encrypt");
            mContext.startService(intent);
        }
    }

    @Override
    public void addPhotoToPrivacy(List<String> photos, int id) {
        if(photos.size()>0 && mContext!=null) {
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
            intent.putExtra("from_view", id);
            intent.putParcelableArrayListExtra("data_list",(ArrayList) photos);
            intent.setAction("action_encrypt");
            mContext.startService(intent);
        }
    }

    @Override
    public void addPhotoToPrivacyAlbum(List<String> selections) {
        if(selections.size()>0 && mContext!=null) {
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
            intent.putExtra("process_extra","photo_album");
            intent.putParcelableArrayListExtra("data_list",(ArrayList) selections);
            intent.setAction("action_encrypt");
            mContext.startService(intent);
        }
    }

    @Override
    public void deletePhoto(List<PrivacyPhoto> photos) {
        if(photos!=null && photos.size()>0 && mContext!=null) {
            // Thumbnail data is cleared before the records are parceled, so it is not carried in
            // the Intent extras. This changes the caller's own objects.
            for(PrivacyPhoto photo:photos) {
                photo.setThumbnailData(null);
            }

            mPhotoView.showProgress(0, mContext.getString(com.alsatec.galleryvault.R.string.msg_deleting));
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
            intent.putParcelableArrayListExtra("data_list",(ArrayList) photos);
            intent.setAction("action_delete");
            mContext.startService(intent);
        }
    }

    @Override
    public void restorePhoto(List<PrivacyPhoto> photos) {
        if(photos!=null && photos.size()>0 && mContext!=null) {
            for(PrivacyPhoto photo:photos) {
                photo.setThumbnailData(null);
            }
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
            intent.putParcelableArrayListExtra("data_list",(ArrayList) photos);
            intent.setAction("action_decrypt");
            mContext.startService(intent);
        }
    }

    @Override
    public void restoreSharePhoto(List<PrivacyPhoto> sharePhotos) {
        if(sharePhotos!=null && sharePhotos.size()>0 && mModel!=null) {
            mPhotoView.showProgress(0, mContext.getString(com.alsatec.galleryvault.R.string.msg_sharing));
            // Written in onNext and read in onCompleted; both run on the main thread after the
            // second observeOn, so no locking is needed.
            final List<Uri> uris = new ArrayList<Uri>();
            Observable<PrivacyPhoto> observable = Observable.from(sharePhotos);
            // observeOn(io) moves each restoreSharePhoto call onto the io scheduler, one record at
            // a time. This subscription is not stored, so onDestory does not cancel it.
            observable
                .observeOn(Schedulers.io())
                .map(new Func1<PrivacyPhoto, String>() {
                    @Override
                    public String call(PrivacyPhoto image) {
                        return mModel.restoreSharePhoto(image);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        mPhotoView.hideProgress();
                        mPhotoView.showComplete("restore_share_complete");
                        mPhotoView.sharePhoto(uris);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mPhotoView.hideProgress();
                    }

                    @Override
                    public void onNext(String path) {
                        uris.add(Uri.fromFile(new File(path)));
                    }
                });
        }
    }

    @Override
    public void displayPhoto(final PrivacyPhoto photo, ImageView imageView,int position) {
        // Read only once per presenter; 0 is the "not read yet" marker.
        if (screenWidth==0){
            screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        Observable<PrivacyPhoto> observable = Observable.just(photo);
        observable
                .subscribeOn(Schedulers.io())
                .map(new Func1<PrivacyPhoto, String>() {
                    @Override
                    public String call(PrivacyPhoto photo) {
                        return mModel.decryptDisplayPhoto(photo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String path) {
                        // e.g. "image/gif" goes to displayGif, while "image/jpeg" or a null
                        // mimeType goes to the bitmap loader.
                        if(photo.getMimeType()!=null && photo.getMimeType().contains("gif")){
                            displayGif(path,imageView);
                        }else{
                            displayPhoto(path,imageView);
                        }
                    }
                });
    }

    /**
     * Loads path as a still bitmap at its own size. Glide's RESULT disk strategy caches the
     * decoded result, and load exceptions are printed instead of thrown.
     */
    private void displayPhoto(String path, ImageView imageView) {
        try {
            mGlideManager.load(path)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontTransform()
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads path as an animated GIF with both disk and memory caching turned off, so every display
     * reads the file again.
     */
    private void displayGif(String path, ImageView imageView) {
        try {
            mGlideManager.load(path)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontTransform()
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to encrypt the given paths for playback with action "action_encrypt_play",
     * sending them as a String list. Null, empty or a cleared context send nothing.
     */
    public void encryptDisplayPhoto(List<String> paths) {
        if(paths!=null && paths.size()>0 && mContext!=null) {
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_PHOTO);
            intent.putStringArrayListExtra("data_list",(ArrayList) paths);
            intent.setAction("action_encrypt_play");
            mContext.startService(intent);
        }
    }

    /**
     * Groups records by source folder, skipping any record whose encrypted file and extension copy
     * are both missing. It returns an empty map for a null or empty list.
     */
    private Map<String ,List<PrivacyPhoto>> sortPhotoByBucketName(List<PrivacyPhoto> photos){
        Map<String ,List<PrivacyPhoto>> albumPhotos=new HashMap<String,List<PrivacyPhoto>>();
        if (photos!=null && !photos.isEmpty()){
            for(PrivacyPhoto photo:photos){
                String sourcePath=photo.getSourcePath();
                File privFile = new File(photo.getPrivacyPath());
                if(!privFile.exists()){
                    // Same extension rule as the loaders, e.g. source "a.jpg" checks privacy path
                    // + ".jpg".
                    int dot = sourcePath.lastIndexOf(".");
                    String extension = dot < 0 ? "" : sourcePath.substring(dot);
                    File shareFile = new File(photo.getPrivacyPath()+extension);
                    if(!shareFile.exists()){
                        continue;
                    }
                }

                // e.g. "/sdcard/DCIM/a.jpg" gives the key "/sdcard/DCIM", while a bare "a.jpg" has
                // no parent and falls back to the record's stored bucket name.
                String bucketName=new File(sourcePath).getParent();
                if(TextUtils.isEmpty(bucketName)){
                    bucketName=photo.getBucketName();
                }
                // The first record seen for a folder creates its list; later ones append, keeping
                // the input order within each folder.
                List<PrivacyPhoto> subPhotos = albumPhotos.get(bucketName);
                if(subPhotos==null){
                    subPhotos=new ArrayList<PrivacyPhoto>();
                    albumPhotos.put(bucketName,subPhotos);
                }
                subPhotos.add(photo);
            }
        }
        return albumPhotos;
    }

    @Override
    public void checkAndLoadPrivacyAlbum() {
        if(mContext!=null && mModel!=null) {
            Observable<String> observable = Observable.just("checkAndLoad");
            observable
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        mModel.checkFileEncrypted();
                        return o;
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // With no observeOn, this call runs on the io thread; loadPrivacyPhoto
                        // moves its own results to the main thread.
                        loadPrivacyPhoto();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
        }
    }

    @Override
    public void checkAndLoadPrivacyAlbum(final int id) {
        if(mContext!=null && mModel!=null) {
            Observable<String> observable = Observable.just("checkAndLoad");
            observable
                    .subscribeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            mModel.checkFileEncrypted();
                            return o;
                        }
                    })
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                           try {
                               loadPrivacyPhotoById(id);
                           }catch (IllegalStateException i){
                               i.printStackTrace();
                           }catch(Exception e){
                               e.printStackTrace();
                           }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                        }
                    });
        }
    }

    /**
     * Cancels every stored subscription that is still active, then drops the list. Later loads
     * then skip their add because of the null checks.
     */
    private void unSubscribeFromDatabase() {
        if (mSubscriptions != null) {
            for (Subscription subscription : mSubscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            mSubscriptions = null;
        }
    }

    @Override
    public void onDestory() {
        unSubscribeFromDatabase();
        if (mSubscriptions != null) {
            mSubscriptions.clear();
            mSubscriptions = null;
        }

        if(mGlideManager!=null) {
            mGlideManager.onStop();
            mGlideManager= null;
        }
        mContext = null;
        mModel = null;
    }
}
