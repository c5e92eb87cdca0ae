/*
 * Presents videos for a private gallery: it asks a shared video model for observable lists,
 * filters or groups them, and hands the results to the view on the Android main thread, each load
 * first waiting 300 ms. Work that changes files, such as encrypting, deleting, decrypting and
 * re-encrypting played videos, is sent to FileProcesseService as an intent with an action string,
 * "process_type" and the items under "data_list". Sharing and playback instead decrypt through the
 * model on an io thread and pass file Uris to the view. Load subscriptions are kept in a list so
 * onDestory can cancel them. onDestory then drops the context, model and list, which turns the
 * other public methods into no-ops.
 */
package com.alsatec.galleryvault.media.video.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alsatec.galleryvault.media.FileProcesseService;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.video.bean.PrivacyAlbumVideo;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.model.VideoModel;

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

public class VideoPresenter implements MediaMvp.VideoPresenter {

    /**
     * Cleared by onDestory; the intent-based methods and restorePlayVideo check it and do nothing
     * once it is null.
     */
    private Context mContext;
    private MediaMvp.VideoView mVideoView;
    private MediaMvp.VideoModel mModel;
    /**
     * Holds the subscriptions of the four load methods so onDestory can cancel them. The share,
     * play and check streams are never added here, so they keep running after onDestory.
     */
    private ArrayList<Subscription> mSubscriptions;


    /**
     * The model is fetched as a shared instance through the application context rather than ctx
     * itself.
     */
    public VideoPresenter(Context ctx, MediaMvp.VideoView videoView) {
        mContext = ctx;
        mVideoView = videoView;
        mModel = VideoModel.getInstance(mContext.getApplicationContext());
        mSubscriptions = new ArrayList<>();
    }

    /**
     * Returns the subscription so the caller can cancel it, or null once the presenter is
     * destroyed. Results go to setPrivacyVideoData and are followed by a "load_complete" signal.
     */
    @Override
    public Subscription loadPrivacyVideo() {
        Subscription subscription = null;

        if (mModel != null) {

            // Because observeOn comes before map, the file-existence filter runs on the main
            // thread after the 300 ms delay. The list reaching onNext holds only videos that still
            // have a file on disk.
            subscription =  mModel.loadPrivacyVideoObervable()
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<PrivacyVideo>, ArrayList<PrivacyVideo>>() {
                        @Override
                        public ArrayList<PrivacyVideo> call(List<PrivacyVideo> videos) {
                            // keep only videos whose private file (or its share copy) still exists
                            ArrayList<PrivacyVideo> exitsVideos = new ArrayList<>();
                            for (PrivacyVideo video : videos) {
                                File privFile = new File(video.getPrivacyPath());
                                // This is the source extension with its dot. For example,
                                // "/x/clip.mp4" gives ".mp4", and the share copy is then
                                // privacyPath + ".mp4". A source path with no "." gives "".
                                int dot = video.getSourcePath().lastIndexOf(".");
                                String mimeType = dot < 0 ? "" : video.getSourcePath().substring(dot);
                                // A video is kept when its private file exists, and only otherwise
                                // is the share copy checked, so a video with both files is added
                                // once.
                                if (privFile.exists()) {
                                    exitsVideos.add(video);
                                } else {
                                    File shareFile = new File(video.getPrivacyPath() + mimeType);
                                    if (shareFile.exists()) {
                                        exitsVideos.add(video);
                                    }
                                }
                            }

                            return exitsVideos;
                        }
                    }).subscribe(new Subscriber<List<PrivacyVideo>>() {
                        @Override
                        public void onCompleted() {
                            // Runs after onNext, so the view already has the filtered list when it
                            // gets "load_complete"; it is not called on error.
                            mVideoView.showComplete("load_complete");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the view gets null instead of a list, and no completion
                            // signal is sent.
                            mVideoView.setPrivacyVideoData(null);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<PrivacyVideo> videos) {
                            mVideoView.setPrivacyVideoData(videos);
                        }
                    });

            if (mSubscriptions != null) {
                mSubscriptions.add(subscription);
            }
        }

        return subscription;
    }

    /**
     * Loads the non-private list with no file filter and no completion signal; on error the view
     * gets null data and the error message.
     */
    @Override
    public Subscription loadVideo() {
        Subscription subscription = null;
        if (mModel != null) {
            subscription =  mModel.loadVideoObservable()
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<PrivacyVideo>>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            mVideoView.setVideoData(null);
                            mVideoView.showError(e.getMessage());
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<PrivacyVideo> videos) {
                            mVideoView.setVideoData(videos);
                        }
                    });

            if (mSubscriptions != null) {
                mSubscriptions.add(subscription);
            }
        }

        return subscription;
    }

    public void loadAlbumVideo(String albumPath) {
        if (mModel != null) {
            Subscription subscription =  mModel.loadAlbumVideoObservable(albumPath)
                    .take(1)
                    .delay(300L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<PrivacyVideo>>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            mVideoView.setVideoData(null);
                            mVideoView.showError(e.getMessage());
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<PrivacyVideo> videos) {
                            mVideoView.setVideoData(videos);
                        }
                    });

            if (mSubscriptions != null) {
                mSubscriptions.add(subscription);
            }
        }

    }

    /**
     * The grouping map runs before observeOn, so it runs on the scheduler used by delay (the
     * computation scheduler by default in RxJava 1), not on the main thread.
     */
    @Override
    public void loadPrivacyAlbumVideo(final String albumPath, final String albumName) {
        if (mContext != null && mModel != null) {
            Subscription subscription = mModel.loadPrivacyVideoAlbumObervable(albumPath, albumName)
                    .delay(300L, TimeUnit.MILLISECONDS).map(new Func1<List<PrivacyVideo>, List<PrivacyAlbumVideo>>() {
                        @Override
                        public List<PrivacyAlbumVideo> call(List<PrivacyVideo> videos) {
                            Map<String, List<PrivacyVideo>> sortData = sortVideoByBucketName(videos);
                            ArrayList<PrivacyAlbumVideo> albumVideos = new ArrayList<>();
                            // HashMap key order is unspecified, so the order of albums in the
                            // result can change between calls.
                            Set<String> buckets = sortData.keySet();
                            for (String bucket : buckets) {
                                File bucketFile = new File(bucket);
                                PrivacyAlbumVideo albumVideo = new PrivacyAlbumVideo();
                                // Only the last path segment becomes the album name, e.g. bucket
                                // "/sdcard/DCIM/Camera" gives "Camera".
                                albumVideo.setBucketName(bucketFile.getName());
                                albumVideo.setVideos(sortData.get(bucket));
                                albumVideos.add(albumVideo);
                            }
                            return albumVideos;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<PrivacyAlbumVideo>>() {
                        @Override
                        public void onCompleted() {}

                        // Errors are only printed, and the view keeps whatever album data it had.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<PrivacyAlbumVideo> data) {
                            mVideoView.setPrivacyVideoAlbumData(data);
                        }

                    });

            if (mSubscriptions != null) {
                mSubscriptions.add(subscription);
            }
        }

    }

    /**
     * Wraps the single video in a one-element list, so the service receives "data_list" in the
     * same form as from the list overload; a null video does nothing.
     */
    @Override
    public void addVideoToPrivacy(PrivacyVideo video) {
        if (video != null && mContext != null) {
            ArrayList<PrivacyVideo> videos = new ArrayList<>();
            videos.add(video);
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
            intent.putParcelableArrayListExtra("data_list", videos);
            intent.setAction("action_encrypt");
            mContext.startService(intent);
        }
    }

    @Override
    public void addVideoToPrivacy(List<PrivacyVideo> videos) {
        if (videos == null || videos.isEmpty() || mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, FileProcesseService.class);
        intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
        // The raw cast requires the caller's list to be an ArrayList at runtime; any other List
        // type throws ClassCastException here.
        intent.putParcelableArrayListExtra("data_list", (ArrayList) videos);
        intent.setAction("action_encrypt");
        mContext.startService(intent);
    }

    @Override
    public void addVideoToPrivacyAlbum(List<PrivacyVideo> videos) {
        if (videos != null && !videos.isEmpty() && mContext != null) {
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
            // The only difference from addVideoToPrivacy is the "process_extra" value
            // "video_album".
            intent.putExtra("process_extra", "video_album");
            intent.putParcelableArrayListExtra("data_list", (ArrayList) videos);
            intent.setAction("action_encrypt");
            mContext.startService(intent);
        }

    }

    @Override
    public void deleteVideo(List<PrivacyVideo> videos) {
        if (videos != null && videos.size() > 0 && mContext != null) {
            for(PrivacyVideo video : videos) {
                // Clears the thumbnail on the caller's own objects before they go into the intent;
                // they stay cleared after this call.
                video.setThumbnailData(null);
            }
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
            intent.putParcelableArrayListExtra("data_list", (ArrayList) videos);
            intent.setAction("action_delete");
            mContext.startService(intent);
        }

    }

    /**
     * Sends the same kind of request as deleteVideo but with "action_decrypt", and clears
     * thumbnails on the passed objects the same way.
     */
    @Override
    public void restoreVideo(List<PrivacyVideo> videos) {
        if (videos == null || videos.isEmpty() || mContext == null) {
            return;
        }

        for(PrivacyVideo video : videos) {
            video.setThumbnailData(null);
        }
        Intent intent = new Intent(mContext, FileProcesseService.class);
        intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
        intent.putParcelableArrayListExtra("data_list", (ArrayList) videos);
        intent.setAction("action_decrypt");
        mContext.startService(intent);
    }

    @Override
    public void restoreShareVideo(List<PrivacyVideo> shareVideos) {
        if (shareVideos != null && !shareVideos.isEmpty() && mModel != null) {

            final List<Uri> uris = new ArrayList<>();
            // Observable.from emits on the calling thread, and observeOn(io) moves each model call
            // onto one io worker, so the videos are restored one after another in list order.
            Observable<PrivacyVideo> observable = Observable.from(shareVideos);
            observable.observeOn(Schedulers.io()).map(new Func1<PrivacyVideo, String>() {
                @Override
                public String call(PrivacyVideo video) {
                    return mModel.restoreShareVideo(video);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    mVideoView.hideProgress();
                    mVideoView.showComplete("restore_share_complete");
                    // Sharing starts only after every video was restored. uris keeps the input
                    // order because onNext runs serially on the main thread.
                    mVideoView.shareVideo(uris);
                }

                @Override
                public void onError(Throwable e) {
                    // When any restore throws, the stream stops there: later videos are not
                    // restored, the share is not started and the view only hides its progress.
                    e.printStackTrace();
                    mVideoView.hideProgress();
                }

                @Override
                public void onNext(String path) {
                    uris.add(Uri.fromFile(new File(path)));
                }
            });

        }
    }

    /**
     * Decrypts a playable copy through the model on an io thread and hands the view a file Uri on
     * the main thread. Failures are dropped without telling the view.
     */
    @Override
    public void restorePlayVideo(PrivacyVideo video) {
        if (video != null && mContext != null) {
            Observable observable = Observable.just(video);
            observable.subscribeOn(Schedulers.io()).map(new Func1<PrivacyVideo, String>() {
                @Override
                public String call(PrivacyVideo video) {
                    return mModel.decryptPlayVideo(video);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(String path) {
                    mVideoView.playVideo(Uri.fromFile(new File(path)));
                }
            });
        }
    }

    /**
     * Sends plain path strings, not PrivacyVideo objects, under the same "data_list" key with
     * "action_encrypt_play". Because of the cast, the list must be an ArrayList at runtime.
     */
    @Override
    public void encryptPlayVideo(List<String> playVideos) {
        if (playVideos != null && !playVideos.isEmpty() && mContext != null) {
            Intent intent = new Intent(mContext, FileProcesseService.class);
            intent.putExtra("process_type", FileProcesseService.PROCES_TYPE_VIDEO);
            intent.putStringArrayListExtra("data_list", (ArrayList) playVideos);
            intent.setAction("action_encrypt_play");
            mContext.startService(intent);
        }
    }

    /**
     * Runs checkFileEncrypted on an io thread and starts loadPrivacyVideo only after it finishes,
     * so the list is loaded after the check. With no observeOn, loadPrivacyVideo starts on the io
     * thread, but it moves its own view calls to the main thread. If the check throws, onError
     * swallows it and nothing is loaded.
     */
    @Override
    public void checkAndLoadPrivacyAlbum() {
        if (mModel != null) {
            Observable observable = Observable.just("checkAndLoad");
            observable.subscribeOn(Schedulers.io()).map(new Func1() {
                @Override
                public Object call(Object o) {
                    mModel.checkFileEncrypted();
                    return o;
                }
            }).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    loadPrivacyVideo();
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
     * Groups videos by the parent directory of their source path and drops those whose private
     * file and share copy are both missing. Null or empty input gives an empty map.
     */
    private Map<String, List<PrivacyVideo>> sortVideoByBucketName(List<PrivacyVideo> videos) {
        Map<String, List<PrivacyVideo>> albumVideos = new HashMap<>();
        if (videos != null && !videos.isEmpty()) {
            for (PrivacyVideo video : videos) {
                String sourcePath = video.getSourcePath();
                File privFile = new File(video.getPrivacyPath());
                // Same existence rule as in loadPrivacyVideo: the share copy is the privacy path
                // plus the source extension.
                if (!privFile.exists()) {
                    int dot = sourcePath.lastIndexOf(".");
                    String mimeType = dot < 0 ? "" : sourcePath.substring(dot);
                    File shareFile = new File(video.getPrivacyPath() + mimeType);
                    if (!shareFile.exists()) {
                        continue;
                    }
                }
                // The key is the source's parent folder, e.g. "/sdcard/DCIM/Camera/a.mp4" gives
                // "/sdcard/DCIM/Camera". A bare name such as "a.mp4" has no parent, so the video's
                // own bucket name is used instead.
                String bucketName = new File(sourcePath).getParent();
                if (TextUtils.isEmpty(bucketName)) {
                    bucketName = video.getBucketName();
                }
                List<PrivacyVideo> subVideos = albumVideos.get(bucketName);
                if (subVideos == null) {
                    subVideos = new ArrayList<>();
                    albumVideos.put(bucketName, subVideos);
                }
                subVideos.add(video);
            }
        }

        return albumVideos;
    }


    /**
     * Cancels each tracked load that is still active and skips null entries and those already
     * finished.
     */
    private void unSubscribeFromDatabase() {
        if (mSubscriptions != null) {
            for (Subscription subscription : mSubscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }

    /**
     * Cancels the tracked loads before the list is dropped, so none of them calls the view
     * afterwards. It then clears the context and model, after which loadPrivacyVideo and loadVideo
     * return null and the other methods return without work.
     */
    @Override
    public void onDestory() {
        unSubscribeFromDatabase();
        if (mSubscriptions != null) {
            mSubscriptions.clear();
            mSubscriptions = null;
        }
        mContext = null;
        mModel = null;
    }
}
