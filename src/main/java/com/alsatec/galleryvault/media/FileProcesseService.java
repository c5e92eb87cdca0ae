/*
 * Runs the vault's photo and video jobs in a started service. Each start command reads an action
 * and a process type from the intent. It then lazily fetches the matching PhotoModel or VideoModel
 * and dispatches to encrypt, decrypt, re-encrypt after viewing, or delete. Every job does its file
 * and database work on an RxJava io thread and switches to the main thread for callbacks. Jobs
 * report to the UI by posting ProcessEvent objects on the default EventBus with the actions
 * show_progress, update_progress, show_complete or show_error. The model fields must be set by
 * initModel before a job runs, because the job callbacks use them without null checks.
 */
package com.alsatec.galleryvault.media;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.model.PhotoModel;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.model.VideoModel;
import com.alsatec.galleryvault.util.ProcessEvent;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FileProcesseService extends Service {
    public static final String TAG = "FileProcesseService";
    /**
     * Holds one of the PROCES_TYPE_* values, and defaults to PROCES_TYPE_INVALID when absent.
     */
    public static final String KEY_PROCESS_TYPE = "process_type";
    /**
     * Holds an optional album marker: PROCES_EXTRA_PHOTO_ALBUM for photo encryption or
     * PROCES_EXTRA_VIDEO_ALBUM for video encryption.
     */
    public static final String KEY_PROCESS_EXTRA = "process_extra";
    public static final String KEY_DATA = "data";
    /**
     * The list's element type depends on the job. Photo encryption reads URI strings and
     * ACTION_ENCRYPT_PLAY reads path strings. Video encryption, decryption and deletion read
     * PrivacyPhoto or PrivacyVideo parcelables.
     */
    public static final String KEY_DATA_LIST = "data_list";

    /**
     * Int read only by encryptPhoto and stored as each photo's album id, or -1 when the extra is
     * absent.
     */
    public static final String KEY_FROM_VIEW_ID = "from_view";


    /**
     * Matches neither case in initModel, so no model is fetched for it.
     */
    public static final int PROCES_TYPE_INVALID = -1;

    public static final int PROCES_TYPE_PHOTO = 100;
    /**
     * When the extra equals this value, each photo's bucket name becomes the name of its source
     * file's parent directory.
     */
    public static final String PROCES_EXTRA_PHOTO_ALBUM = "photo_album";

    public static final int PROCES_TYPE_VIDEO = 101;
    public static final String PROCES_EXTRA_VIDEO_ALBUM = "video_album";

    public static final int PROCES_TYPE_DOCUMENT = 102;

    /**
     * Intent actions that onStartCommand compares with TextUtils.equals; ACTION_INVALIDE is
     * substituted when the intent or its action is null.
     */
    public static final String ACTION_ENCRYPT = "action_encrypt";
    public static final String ACTION_ENCRYPT_PLAY = "action_encrypt_play";
    public static final String ACTION_DECRYPT = "action_decrypt";
    public static final String ACTION_DECRYPT_PLAY = "action_decrypt_play";
    public static final String ACTION_DELETE = "action_delete";
    public static final String ACTION_INVALIDE = "action_invalid";
    /**
     * Fetched on the first command of the matching type and kept for the lifetime of this service
     * instance.
     */
    private PhotoModel mPhotoModel;
    private VideoModel mVideoModel;
    private EventBus mEventBus = EventBus.getDefault();


    /**
     * Only started use is supported, so binding returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts at most one job per command and returns without waiting for it. An exception thrown
     * while reading extras or building a stream is caught and printed here, so it never reaches
     * the framework.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        String action = getActionFromIntent(intent);

        int type;
        try {
            // A sticky restart brings a null intent, whose invalid action stops the service below.
            type = intent == null ? PROCES_TYPE_INVALID : intent.getIntExtra(KEY_PROCESS_TYPE, PROCES_TYPE_INVALID);
            initModel(type);
            // stopSelf only requests a stop. The comparisons below still run, but none of them
            // matches ACTION_INVALIDE, so no job starts.
            if (TextUtils.equals(action, ACTION_INVALIDE)) {
                stopSelf();
            }

            if (TextUtils.equals(action, ACTION_ENCRYPT)) {
                encryptFile(intent, type);
            } else if (TextUtils.equals(action, ACTION_DECRYPT)) {
                decryptFile(intent, type);
            } else if (TextUtils.equals(action, ACTION_ENCRYPT_PLAY)) {
                encryptOpenedFile(intent, type);
            } else if (TextUtils.equals(action, ACTION_DECRYPT_PLAY)) {
                // nothing is processed for this action
            } else if (TextUtils.equals(action, ACTION_DELETE)) {
                deleteFile(intent, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Fetches each model singleton at most once per service instance. Any other type leaves both
     * fields unchanged.
     */
    private void initModel(int type) {
        switch (type) {
            case PROCES_TYPE_PHOTO:
                if (mPhotoModel == null) {
                    mPhotoModel = PhotoModel.getInstance(this);
                }
                break;
            case PROCES_TYPE_VIDEO:
                if (mVideoModel == null) {
                    mVideoModel = VideoModel.getInstance(this);
                }
                break;
        }
    }

    /**
     * Posts show_progress with the message from getOperationMsg, then hands photos to
     * encryptPhoto. Any other type takes the video path below, which expects PrivacyVideo
     * parcelables in the data list. For example, with the video album marker and a source of
     * /x/Camera/a.mp4, the video's bucket name becomes Camera before it is saved.
     */
    private void encryptFile(Intent intent, int type) {
        final String extra = intent.getStringExtra(KEY_PROCESS_EXTRA);
        String action = intent.getAction();
        String msg = getOperationMsg(type, action);
        ProcessEvent event = new ProcessEvent();
        event.action = "show_progress";
        event.msg = msg;
        mEventBus.post(event);

        if (type == PROCES_TYPE_PHOTO) {
            encryptPhoto(intent);

        } else {
            final ArrayList data = intent.getParcelableArrayListExtra(FileProcesseService.KEY_DATA_LIST);
            // Observable.just emits the whole list as one item, so map runs once for the batch and
            // onNext posts a single update_progress, however many videos there are.
            Observable observable = Observable.just(data);
            observable.subscribeOn(Schedulers.io())
                    .map(new Func1<ArrayList<PrivacyVideo>, Object>() {
                        @Override
                        public Object call(ArrayList<PrivacyVideo> data) {
                            for (PrivacyVideo video : data) {
                                if (TextUtils.equals(extra, PROCES_EXTRA_VIDEO_ALBUM)) {
                                    File file = new File(video.getSourcePath());
                                    video.setBucketName(file.getParentFile().getName());
                                }
                                mVideoModel.saveVideo(video);
                            }
                            // Database rows are written in one batch only after every video has
                            // been saved, so an exception from a save skips the database write and
                            // goes to onError.
                            mVideoModel.saveVideoToDb(data);
                            return data;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                            // Removal from the media resolver runs on the main thread and only
                            // after completion, so a failed batch leaves the resolver entries in
                            // place.
                            mVideoModel.deleteVideoFromResolver(data);
                            ProcessEvent event = new ProcessEvent();
                            event.action = "show_complete";
                            mEventBus.post(event);
                            stopSelf();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("xxx", "encryptFile error " + e);
                            ProcessEvent event = new ProcessEvent();
                            event.action = "show_error";
                            event.msg = e.toString();
                            mEventBus.post(event);
                            stopSelf();

                        }

                        @Override
                        public void onNext(Object o) {
                            ProcessEvent event = new ProcessEvent();
                            event.action = "update_progress";
                            mEventBus.post(event);
                        }
                    });
        }
    }

    /**
     * The data list holds URI strings. Each string is turned into a PrivacyPhoto through
     * MediaUtils, tagged with the album id from KEY_FROM_VIEW_ID, saved, and collected into datas.
     * The collected photos are then written to the database in one batch. The completion callback
     * removes the built photos, not the original strings, from the resolver.
     */
    private void encryptPhoto(Intent intent) {
        final String extra = intent.getStringExtra(KEY_PROCESS_EXTRA);
        final int fromviewId = intent.getIntExtra(KEY_FROM_VIEW_ID, -1);
        Log.v(TAG, "encryptPhoto,fromviewId :" + fromviewId);
        final ArrayList data = intent.getParcelableArrayListExtra(FileProcesseService.KEY_DATA_LIST);
        // Filled on the io thread and read in onCompleted on the main thread. Rx delivers
        // onCompleted only after map has returned, so the list is complete by then.
        final ArrayList<PrivacyPhoto> datas = new ArrayList<>();
        Observable observable = Observable.just(data);
        // As in the video path, just emits the list once, so exactly one update_progress follows a
        // successful batch.
        observable.subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<String>, Object>() {
                    @Override
                    public Object call(ArrayList<String> data) {
                        for (String path : data) {
                            PrivacyPhoto photo = MediaUtils.buildPhotoFromUri(FileProcesseService.this, Uri.parse(path));
                            if (TextUtils.equals(extra, PROCES_EXTRA_PHOTO_ALBUM)) {
                                File file = new File(photo.getSourcePath());
                                photo.setBucketName(file.getParentFile().getName());
                            }
                            photo.setAlbumId(fromviewId);
                            mPhotoModel.savePhoto(photo);
                            datas.add(photo);
                        }
                        mPhotoModel.savePhotoToDb(datas);
                        return data;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                        mPhotoModel.deletePhotoFromResolver(datas);
                        ProcessEvent event = new ProcessEvent();
                        event.action = "show_complete";
                        mEventBus.post(event);
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("xxx", "encryptFile error " + e);
                        ProcessEvent event = new ProcessEvent();
                        event.action = "show_error";
                        event.msg = e.toString();
                        mEventBus.post(event);
                        stopSelf();

                    }

                    @Override
                    public void onNext(Object o) {
                        ProcessEvent event = new ProcessEvent();
                        event.action = "update_progress";
                        mEventBus.post(event);
                    }
                });
    }


    /**
     * Reports the item count as progressSize, but because just emits the list as one item, only
     * one update_progress follows. Every item is restored before the database rows are deleted in
     * a single call, so a restore failure leaves all rows in place. A type other than photo or
     * video performs no work and still completes.
     */
    private void decryptFile(Intent intent, final int type) {
        final ArrayList data = intent.getParcelableArrayListExtra(KEY_DATA_LIST);
        String msg = getString(R.string.msg_decrypting);

        ProcessEvent event = new ProcessEvent();
        event.action = "show_progress";
        event.msg = msg;
        event.progressSize = data.size();
        mEventBus.post(event);
        Observable observable = Observable.just(data);
        observable.subscribeOn(Schedulers.io())
                .map(new Func1<Object, Integer>() {
                    @Override
                    public Integer call(Object data) {
                        switch (type) {
                            case PROCES_TYPE_PHOTO:
                                ArrayList<PrivacyPhoto> privacyPhotos = (ArrayList<PrivacyPhoto>) data;
                                for (PrivacyPhoto privacyPhoto : privacyPhotos) {
                                    mPhotoModel.restorePhoto(privacyPhoto);
                                }
                                mPhotoModel.deletePhotoFromDatabase(privacyPhotos);
                                break;

                            case PROCES_TYPE_VIDEO:
                                ArrayList<PrivacyVideo> privacyVideos = (ArrayList<PrivacyVideo>) data;
                                for (PrivacyVideo video : privacyVideos) {
                                    mVideoModel.restoreVideo(video);
                                }
                                mVideoModel.deleteVideoFromDatabase(privacyVideos);
                                break;

                        }


                        // The null result is still emitted, so onNext runs once and posts
                        // update_progress.
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        ProcessEvent event = new ProcessEvent();
                        event.action = "show_complete";
                        mEventBus.post(event);
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("xxx", "decryptFile error " + e);
                        ProcessEvent event = new ProcessEvent();
                        event.action = "show_error";
                        event.msg = e.toString();
                        mEventBus.post(event);
                        stopSelf();

                    }

                    @Override
                    public void onNext(Object o) {
                        ProcessEvent event = new ProcessEvent();
                        event.action = "update_progress";
                        mEventBus.post(event);
                    }
                });
    }

    /**
     * Takes plain path strings. Observable.from emits each path separately, so each one is passed
     * to encryptDisplayPhoto or encryptPlayVideo in its own map call. No show_progress is posted,
     * and onNext is empty, so the UI only sees the final completion or error event.
     */
    private void encryptOpenedFile(Intent intent, final int type) {
        final ArrayList<String> data = intent.getStringArrayListExtra(KEY_DATA_LIST);
        Observable observable = Observable.from(data);
        observable.subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object data) {
                        switch (type) {
                            case PROCES_TYPE_PHOTO:
                                mPhotoModel.encryptDisplayPhoto((String) data);
                                break;

                            case PROCES_TYPE_VIDEO:
                                mVideoModel.encryptPlayVideo((String) data);
                                break;
                        }

                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        ProcessEvent event = new ProcessEvent();
                        event.action = "show_complete";
                        mEventBus.post(event);
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("xxx", "encryptFile error " + e);
                        ProcessEvent event = new ProcessEvent();
                        event.action = "show_error";
                        event.msg = e.toString();
                        mEventBus.post(event);
                        stopSelf();

                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }


    /**
     * Observable.from emits each item separately, so update_progress is posted once per item,
     * matching progressSize. For example, three photos give show_progress with size 3, then three
     * update_progress events, then the database delete and show_complete. Files are removed per
     * item on the io thread. Database rows are removed together on the main thread, only after
     * every file deletion has succeeded.
     */
    private void deleteFile(Intent intent, final int type) {
        final ArrayList data = intent.getParcelableArrayListExtra(FileProcesseService.KEY_DATA_LIST);
        String msg = getString(R.string.msg_deleting);
        ProcessEvent event = new ProcessEvent();
        event.action = "show_progress";
        event.msg = msg;
        event.progressSize = data.size();
        mEventBus.post(event);
        Observable observable = Observable.from(data);
        observable.subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object data) {
                        switch (type) {
                            case FileProcesseService.PROCES_TYPE_PHOTO:
                                mPhotoModel.deletePhotoFromSDCard((PrivacyPhoto) data);
                                break;

                            case FileProcesseService.PROCES_TYPE_VIDEO:
                                mVideoModel.deleteVideoFromSDCard((PrivacyVideo) data);
                                break;
                        }

                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Runs with the whole original list, so the database delete happens only
                        // when no per-item deletion threw.
                        switch (type) {
                            case FileProcesseService.PROCES_TYPE_PHOTO:
                                mPhotoModel.deletePhotoFromDatabase(data);
                                break;
                            case FileProcesseService.PROCES_TYPE_VIDEO:
                                mVideoModel.deleteVideoFromDatabase(data);
                                break;

                        }
                        ProcessEvent event = new ProcessEvent();
                        event.action = "show_complete";
                        mEventBus.post(event);
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("xxx", "decryptFile error " + e);
                        ProcessEvent event = new ProcessEvent();
                        event.action = "show_error";
                        event.msg = e.toString();
                        mEventBus.post(event);

                    }

                    @Override
                    public void onNext(Object o) {
                        ProcessEvent event = new ProcessEvent();
                        event.action = "update_progress";
                        mEventBus.post(event);
                    }
                });
    }


    /**
     * Returns ACTION_INVALIDE when either the intent or its action is null, so onStartCommand
     * never compares a null action.
     */
    private String getActionFromIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            return intent.getAction();
        }
        return ACTION_INVALIDE;

    }

    /**
     * Photo and video use the same encrypting and decrypting strings. Any other type or action
     * leaves the message empty.
     */
    private String getOperationMsg(int fileType, String action) {
        String msg = "";
        switch (fileType) {
            case FileProcesseService.PROCES_TYPE_PHOTO:
                if (TextUtils.equals(action, ACTION_ENCRYPT)) {
                    msg = getString(R.string.msg_encrypting);
                } else if (TextUtils.equals(action, ACTION_DECRYPT)) {
                    msg = getString(R.string.msg_decrypting);
                }

                break;

            case FileProcesseService.PROCES_TYPE_VIDEO:
                if (TextUtils.equals(action, ACTION_ENCRYPT)) {
                    msg = getString(R.string.msg_encrypting);
                } else if (TextUtils.equals(action, ACTION_DECRYPT)) {
                    msg = getString(R.string.msg_decrypting);
                }
                break;
        }

        return msg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
