/*
 * Sits between the photo screen and the model singleton: each public action subscribes to one
 * model observable, moves work between the io scheduler and the main thread, and reports back
 * through the view. Deleting removes database rows first and then the files on disk; success
 * updates the shared PeepCache before refreshing the view, while a failure reloads the full list.
 * Adding stores the row and then encrypts the photo file, and display decrypts an encrypted file
 * before Glide loads it from the same path.
 */
package com.alsatec.galleryvault.peep.mvp;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alsatec.galleryvault.peep.bean.PeepCache;
import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResult;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResults;
import com.pushtorefresh.storio.sqlite.operations.put.PutResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PeepPhotoPresenterImpl implements PeepPhotoMVP.PeepPhotoPresenter {

    private static final String TAG = "PeepPhotoPresenterImpl";
    /**
     * Set only by the two-argument constructor; loadPeepPhotos and both delete methods call it
     * from their callbacks.
     */
    private PeepPhotoMVP.PeepPhotoView mPeepPhotoView;
    private Context mContext;
    private PeepPhotoModelImpl mPeepPhotoModelImpl;
    /**
     * Every method that subscribes adds its subscription here, except updatePeepPhotos.
     */
    private List<Subscription> mSubsriptions;
    private RequestManager mGlideManager;
    private int screenWidth =0;

    public PeepPhotoPresenterImpl(Context context) {
        this.mContext = context;
        mPeepPhotoModelImpl = PeepPhotoModelImpl.getInstance(context);
        mSubsriptions = new ArrayList<>();
        // Glide ties its requests to the lifecycle of the context given here.
        mGlideManager = Glide.with(context);
    }

    public PeepPhotoPresenterImpl(Context context, PeepPhotoMVP.PeepPhotoView peepPhotoView) {
        this.mContext = context;
        this.mPeepPhotoView = peepPhotoView;
        mPeepPhotoModelImpl = PeepPhotoModelImpl.getInstance(context);
        mSubsriptions = new ArrayList<>();
        mGlideManager = Glide.with(context);
    }

    @Override
    public Subscription loadPeepPhotos() {
        Log.d(TAG, "loadPeepPhotos: ");
        // Keeps listening to the model's table observable, so each emission reaches the view on
        // the main thread 100 ms later; errors go to showError with the exception message.
        Subscription subscription = mPeepPhotoModelImpl.loadPeepPhotos()
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PeepPhoto>>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mPeepPhotoView.showError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PeepPhoto> peepPhotos) {
                        Log.d(TAG, "onNext: ");
                        mPeepPhotoView.setPeepPhotos(peepPhotos);
                    }
                });
        mSubsriptions.add(subscription);
        return subscription;
    }

    @Override
    public Subscription loadPeepPhotos(final int state) {
        Log.d(TAG, "loadPeepPhotos: state="+state);
        final List<PeepPhoto> peepPhotos = new ArrayList<>();
        // Only the table as it is now: a later change would add the same photos to the list again.
        Subscription subscription = mPeepPhotoModelImpl
                .loadPeepPhotos()
                .take(1)
                .flatMap(new Func1<List<PeepPhoto>, Observable<PeepPhoto>>() {
                    @Override
                    public Observable<PeepPhoto> call(List<PeepPhoto> peepPhotos) {
                        return Observable.from(peepPhotos);
                    }
                })
                .filter(new Func1<PeepPhoto, Boolean>() {
                    @Override
                    public Boolean call(PeepPhoto peepPhoto) {
                        return peepPhoto.getState()==state;
                    }
                })
                .take(4)
                .map(new Func1<PeepPhoto, List<PeepPhoto>>() {
                    @Override
                    public List<PeepPhoto> call(PeepPhoto peepPhoto) {
                        // Each match is appended to the one list created above and that same list
                        // is emitted again, so the view is called once per photo with a growing
                        // list: six matches give sizes 1, 2, 3 and 4, all the same object.
                        peepPhotos.add(peepPhoto);
                        return peepPhotos;
                    }
                })
                .subscribe(new Action1<List<PeepPhoto>>() {
                    @Override
                    public void call(List<PeepPhoto> peepPhotos) {
                        mPeepPhotoView.setPeepPhotos(peepPhotos);
                    }
                });
        mSubsriptions.add(subscription);
        return subscription;
    }

    @Override
    public void updatePeepPhotos(int state) {
        Log.d(TAG, "updatePeepPhotos: state="+state);
        // The subscription is not kept, nothing reaches the view and errors are only logged;
        // observeOn moves only the callbacks, not the update itself.
        mPeepPhotoModelImpl.updatePeepPhotos(state)
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<PutResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: Throwable="+e);
                    }

                    @Override
                    public void onNext(PutResult putResult) {

                    }
                });
    }

    @Override
    public List<PeepPhoto> loadMsgPhotos(int state) {
        // Runs the model's blocking query on the caller's thread.
        return mPeepPhotoModelImpl.loadMsgPhotos(state);
    }


    @Override
    public void deletePeepPhoto(final PeepPhoto peepPhoto) {
        // The row goes before the file: the map runs only after the DeleteResult arrives, and a
        // failing file delete becomes onError, which reloads the list from the database instead of
        // touching the cache.
        Subscription subscription = mPeepPhotoModelImpl
                .deletePeepPhoto(peepPhoto)
                .observeOn(Schedulers.io())
                .map(new Func1<DeleteResult, PeepPhoto>() {
                    @Override
                    public PeepPhoto call(DeleteResult deleteResult) {
                        Log.d(TAG, "call: deleteResult="+deleteResult);
                        deleteFile(peepPhoto);
                        return peepPhoto;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PeepPhoto>() {
                    @Override
                    public void onCompleted() {
                        // Reached only when both row and file are gone; the cache is changed first
                        // so the view gets the list without this photo.
                        PeepCache.getInstance().removePeepPhoto(peepPhoto);
                        mPeepPhotoView.setPeepPhotos(PeepCache.getInstance().getmPeepPhotoList());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadPeepPhotos();
                    }

                    @Override
                    public void onNext(PeepPhoto peepPhoto) {

                    }
                });

        mSubsriptions.add(subscription);
    }

    @Override
    public void deletePeepPhotos(final List<PeepPhoto> peepPhotos) {
        Log.d(TAG, "deletePeepPhotos: ");
        // Same order as deletePeepPhoto for many photos: rows first, then every file, and any
        // failure reloads the full list.
        Subscription subscription = mPeepPhotoModelImpl
                .deletePeepPhotos(peepPhotos)
                .observeOn(Schedulers.io())
                .map(new Func1<DeleteResults<PeepPhoto>, List<PeepPhoto>>() {
                    @Override
                    public List<PeepPhoto> call(DeleteResults<PeepPhoto> peepPhotoDeleteResults) {
                        deleteFiles(peepPhotos);
                        return peepPhotos;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PeepPhoto>>() {
                    @Override
                    public void onCompleted() {
                        PeepCache.getInstance().removePeepPhotos();
                        // Passes null rather than a list, so the view's setPeepPhotos has to
                        // accept null.
                        mPeepPhotoView.setPeepPhotos(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: ");
                        loadPeepPhotos();
                    }

                    @Override
                    public void onNext(List<PeepPhoto> peepPhotoList) {
                        Log.d(TAG, "onNext: peepPhotos="+peepPhotoList);
                    }
                });
        mSubsriptions.add(subscription);
    }

    @Override
    public void addPeepPhoto(final PeepPhoto peepPhoto) {
        Log.d(TAG, "addPeepPhoto: peepPhoto="+peepPhoto);
        // Encryption waits for onNext on the main thread, so a photo whose row write fails stays
        // unencrypted and the error is only logged.
        Subscription subscription = mPeepPhotoModelImpl
                .addPeepPhoto(peepPhoto)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PutResult>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "addPeepPhoto onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "addPeepPhoto onError: Throwable="+e.getMessage());
                    }

                    @Override
                    public void onNext(PutResult putResult){
                        Log.d(TAG, "addPeepPhoto onNext: putResult="+putResult.toString());
                        int encrypt = FileCryptor.encryptFile(peepPhoto.getOriginPath(), null);
                        Log.d(TAG, "addPeepPhoto onNext: encrypt="+encrypt);
                    }
                });
        mSubsriptions.add(subscription);
    }

    @Override
    public void displayPeepPhoto(String path,final ImageView imageView, final int width, final int height) {
        Log.d(TAG, "displayPeepPhoto: path="+path);

        // The encryption check and decrypt run on an io thread, then Glide starts on the main
        // thread with the same path; files not reported as encrypted pass through untouched.
        Subscription subscription = Observable.just(path)
                .observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        Log.d(TAG, "map call: s="+s);

                        if(FileCryptor.isEncrypted(s)){
                            FileCryptor.decryptFile(s, null);
                        }
                        return s;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.d(TAG, "subscribe call: s="+s);
                        displayPhoto(s,imageView,width,height);
                    }
                });
        mSubsriptions.add(subscription);
    }

    private void displayPhoto(String path, ImageView imageView, int width, int height) {
        Log.d(TAG, "displayPhoto: path");
        try {
            // Decodes to a bitmap resized to width by height and, with DiskCacheStrategy.RESULT,
            // caches the resized result rather than the source; an exception while building the
            // request is printed, not passed on.
            mGlideManager.load(path)
                    .asBitmap()
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteFiles(List<PeepPhoto> peepPhotos) {
        Log.d(TAG, "deleteFiles: peepPhotos="+peepPhotos);
        // A file that fails does not keep the others from being deleted; the failure is thrown
        // after them.
        RuntimeException failure = null;
        // Only the last failure survives: with three photos where the first and third fail, all
        // three are tried and the third one's exception is thrown.
        for (PeepPhoto peepPhoto : peepPhotos){
            try {
                deleteFile(peepPhoto);
            } catch (RuntimeException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * File.delete returns false both when the file is missing and when it cannot be removed;
     * either way this throws, which the delete chains turn into onError.
     */
    private void deleteFile(PeepPhoto peepPhoto) {
        File file = new File(peepPhoto.getOriginPath());
        boolean delete = file.delete();
        Log.d(TAG, "deleteFile: delete="+delete);
        if (!delete) {
            throw new RuntimeException("delete file : " + file.getAbsolutePath() + " failed.");
        }
    }
}
