/*
 * Supplies the video vault's data operations. It reads videos from the device media store,
 * skipping files whose path contains ".GalleryVault" and files of 128 bytes or less, and it reads
 * and writes vault rows in a local "videos" table through StorIO. It moves files between their
 * source path and privacy path with PrivacyMediaProcessor and FileCryptor. One shared instance
 * comes from getInstance; initDatabase, run by the constructor, builds both StorIO objects that
 * every query and delete uses, and release clears them again. saveVideo prepares a single item and
 * encrypts its file, while saveVideoToDb writes rows, so a video enters the vault in those two
 * steps.
 */
package com.alsatec.galleryvault.media.video.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.MediaUtils;
import com.alsatec.galleryvault.media.util.PrivacyMediaProcessor;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoDBHelper;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoDeleteResolver;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoGetResolver;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoPutResolver;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;
import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.contentresolver.queries.DeleteQuery;
import com.pushtorefresh.storio.contentresolver.queries.Query;
import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Actions;

public class VideoModel implements MediaMvp.VideoModel {

    private String TAG = "VideoModel";

    /**
     * Set by the constructor. It is the application context when the model is built through
     * getInstance. The resolvers created in initDatabase receive this same context.
     */
    private Context mContext;
    /**
     * StorIO over the vault's own SQLite database. PrivacyVideo is mapped there to the
     * PrivacyVideo put, get and delete resolvers, so put, get and delete calls on it need no
     * resolver of their own.
     */
    private StorIOSQLite mStorIOSQLite;
    /**
     * StorIO over the system ContentResolver. It has no type mapping, so each media-store query
     * and delete here supplies its own get or delete resolver inline.
     */
    private StorIOContentResolver mSTorIOResolver;

    /**
     * Created lazily by getInstance and set back to null by release.
     */
    private static VideoModel instance;

    /**
     * mContext must be assigned before initDatabase runs, because the resolvers built there are
     * constructed with mContext. In the other order they would hold null.
     */
    public VideoModel(Context context) {
        this.mContext = context;
        initDatabase(context);
    }

    /**
     * Synchronized so that two first calls racing each other create only one model. Once an
     * instance exists, the context argument is ignored.
     */
    public static synchronized VideoModel getInstance(Context context) {
        if (instance == null) {
            instance = new VideoModel(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * init software database
     */
    public void initDatabase(Context context) {
        PrivacyVideoDBHelper helper = PrivacyVideoDBHelper.getInstance(context);
        // Registers the PrivacyVideo mapping; the three resolvers all get mContext rather than the
        // context parameter.
        mStorIOSQLite = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(helper)
                .addTypeMapping(PrivacyVideo.class, SQLiteTypeMapping.<PrivacyVideo>builder()
                        .putResolver(new PrivacyVideoPutResolver(mContext))
                        .getResolver(new PrivacyVideoGetResolver(mContext))
                        .deleteResolver(new PrivacyVideoDeleteResolver(mContext)).build())
                .build();
        mSTorIOResolver = DefaultStorIOContentResolver.builder()
                .contentResolver(context.getContentResolver())
                .build();
    }

    /**
     * load videos from the media store
     */
    @Override
    public Observable<List<PrivacyVideo>> loadVideoObservable() {
        // Lists every qualifying media-store video, newest _ID first. take(1) completes the stream
        // after the first emitted list, so a subscriber gets a single snapshot rather than a
        // stream of updates. The ".GalleryVault" filter keeps the vault's own files out of the
        // pickable list.
        return mSTorIOResolver.get()
                .listOfObjects(PrivacyVideo.class)
                .withQuery(Query.builder()
                        .uri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                        .columns(
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.DURATION,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.MIME_TYPE)
                        .where(MediaStore.Video.Media.DATA + " NOT LIKE '%.GalleryVault%'" + " AND " + MediaStore.Video.Media.SIZE + " >128 ")
                        .sortOrder(MediaStore.Video.Media._ID + " DESC")
                        .build())
                .withGetResolver(new DefaultGetResolver<PrivacyVideo>() {
                    @NonNull
                    @Override
                    public PrivacyVideo mapFromCursor(@NonNull Cursor cursor) {
                        // Builds one PrivacyVideo per cursor row. The title is a copy of the
                        // display name. The privacy path comes from MediaUtils.createPrivacyPath
                        // for videos and is resolved on the storage type detected for the source
                        // path.
                        PrivacyVideo videoData = new PrivacyVideo();
                        String sourcePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        int storageType = StorageUtils.getStorageType(sourcePath);
                        videoData.setId(cursor.getInt(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media._ID)));
                        videoData.setDisplayName(cursor.getString(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media.DISPLAY_NAME)));
                        videoData.setTitle(videoData.getDisplayName());
                        videoData.setSize(cursor.getLong(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media.SIZE)));
                        videoData.setDurations(cursor.getLong(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media.DURATION)));
                        videoData.setMimeType(cursor.getString(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media.MIME_TYPE)));
                        videoData.setSourcePath(sourcePath);
                        videoData.setPrivacyPath(StorageUtils.getFullPathByType(mContext, MediaUtils.createPrivacyPath(MediaUtils.MEDIA_TYPE_VIDEO), storageType));
                        videoData.setStorageType(storageType);
                        return videoData;
                    }
                })
                .prepare()
                .asRxObservable()
                .take(1);
    }

    /**
     * load all videos of an album from the media store
     */
    @Override
    public Observable<List<PrivacyVideo>> loadAlbumVideoObservable(String albumPath) {
        // Same query as loadVideoObservable with an extra DATA LIKE condition. albumPath is bound
        // as an argument wrapped in %, so it matches as a substring anywhere in the path. For
        // example, "/DCIM/Cam" also matches "/DCIM/Camera/a.mp4", and any % or _ inside albumPath
        // acts as a wildcard.
        return mSTorIOResolver.get()
                .listOfObjects(PrivacyVideo.class)
                .withQuery(Query.builder()
                        .uri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                        .columns(
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.DURATION,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.MIME_TYPE)
                        .where(MediaStore.Video.Media.DATA + " NOT LIKE '%.GalleryVault%'" + " AND " + MediaStore.Video.Media.SIZE + " >128 " + " AND " + MediaStore.Video.Media.DATA + " LIKE ?")
                        .whereArgs("%" + albumPath + "%")
                        .sortOrder(MediaStore.Video.Media._ID + " DESC")
                        .build())
                .withGetResolver(new DefaultGetResolver<PrivacyVideo>() {
                    @NonNull
                    @Override
                    public PrivacyVideo mapFromCursor(@NonNull Cursor cursor) {
                        // Identical to the mapper in loadVideoObservable, so a column added to one
                        // of the two queries needs the same change in the other.
                        PrivacyVideo videoData = new PrivacyVideo();
                        String sourcePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        int storageType = StorageUtils.getStorageType(sourcePath);
                        videoData.setId(cursor.getInt(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media._ID)));
                        videoData.setDisplayName(cursor.getString(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media.DISPLAY_NAME)));
                        videoData.setTitle(videoData.getDisplayName());
                        videoData.setSize(cursor.getLong(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media.SIZE)));
                        videoData.setDurations(cursor.getLong(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media.DURATION)));
                        videoData.setMimeType(cursor.getString(
                                cursor.getColumnIndex(
                                        MediaStore.Video.Media.MIME_TYPE)));
                        videoData.setSourcePath(sourcePath);
                        videoData.setPrivacyPath(StorageUtils.getFullPathByType(mContext, MediaUtils.createPrivacyPath(MediaUtils.MEDIA_TYPE_VIDEO), storageType));
                        videoData.setStorageType(storageType);
                        return videoData;
                    }
                })
                .prepare()
                .asRxObservable()
                .take(1);
    }

    /**
     * load privacy video data by software database
     */
    @Override
    public Observable<List<PrivacyVideo>> loadPrivacyVideoObervable() {
        // Returns the vault rows that have no bucket_name, meaning loose videos not placed in an
        // album, newest _id first. There is no take(1), so the stream stays subscribed to the
        // table rather than completing after one list as the media-store loaders do.
        return mStorIOSQLite
                .get()
                .listOfObjects(PrivacyVideo.class)
                .withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder()
                        .table("videos")
                        .where("bucket_name IS NULL ")
                        .orderBy("_id DESC").build())
                .prepare()
                .asRxObservable();
    }

    /**
     * load privacy video data of an album by software database
     */
    @Override
    public Observable<List<PrivacyVideo>> loadPrivacyVideoAlbumObervable(String albumPath, String bucketName) {
        // Picks one of three filters. An empty or null bucketName gives the rows with no bucket.
        // The literal "album_all" gives every row that has a bucket and ignores albumPath. Any
        // other name matches that bucket exactly and, if albumPath is non-empty, also needs
        // source_path to contain it. For example, ("/DCIM/Camera", "Trips") gives "bucket_name = ?
        // AND source_path LIKE ?" with the arguments ["Trips", "%/DCIM/Camera%"]. The first two
        // cases bind an empty argument array.
        String whereClause = "";
        List<Object> whereArgs = new ArrayList<>();
        if (TextUtils.isEmpty(bucketName)) {
            whereClause = "bucket_name IS NULL ";
        } else if (TextUtils.equals(bucketName, "album_all")) {
            whereClause = "bucket_name IS NOT NULL ";
        } else {
            whereClause = "bucket_name = ?";
            whereArgs.add(bucketName);
            if (!TextUtils.isEmpty(albumPath)) {
                whereClause += " AND source_path LIKE ?";
                whereArgs.add("%" + albumPath + "%");
            }
        }
        return mStorIOSQLite
                .get()
                .listOfObjects(PrivacyVideo.class)
                .withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder()
                        .table("videos")
                        .where(whereClause)
                        .whereArgs(whereArgs.toArray())
                        .orderBy("_id DESC").build())
                .prepare()
                .asRxObservable();
    }

    /**
     * store the thumbnail and encrypt the video file
     *
     * @param video
     */
    @Override
    public void saveVideo(PrivacyVideo video) {
        // Changes the object and the files but writes nothing to the vault database; saveVideoToDb
        // persists the rows afterwards. The thumbnail is read through MediaUtils while the source
        // file is still at its source path.
        video.setThumbnailData(MediaUtils.getThumbNailBytes(mContext, video));
        // A picked video carries the media store's id; the vault row gets its own.
        video.setId(0);
        PrivacyMediaProcessor.encryptFile(mContext, video.getSourcePath(), video.getPrivacyPath());
    }

    /**
     * save video list to datebase
     */
    public void saveVideoToDb(List<PrivacyVideo> videoList) {
        // Inserts or updates each row through the PrivacyVideoPutResolver registered in
        // initDatabase. executeAsBlocking holds the calling thread until the write finishes.
        mStorIOSQLite.put().objects(videoList).prepare().executeAsBlocking();
    }

    /**
     * restore video
     *
     * @param video
     */
    @Override
    public int restoreVideo(PrivacyVideo video) {
        String realPrivPath = video.getPrivacyPath();
        String sourcePath = video.getSourcePath();
        // Despite the name, this holds the file extension including its dot:
        // "/sdcard/DCIM/clip.mp4" gives ".mp4". A source path with no dot gives "".
        int dot = sourcePath.lastIndexOf(".");
        String mimeType = dot < 0 ? "" : sourcePath.substring(dot);
        // The encrypted file is looked up at privacyPath first. If nothing is there, the share
        // copy at privacyPath plus the extension is used instead. For example, with a privacy path
        // "/v/123" and a source "/sdcard/DCIM/clip.mp4", a missing "/v/123" falls back to
        // "/v/123.mp4" when that file exists. If neither exists, the plain path is kept.
        File realFile = new File(realPrivPath);
        if (!realFile.exists()) {
            File realShareFile = new File(realPrivPath + mimeType);
            if (realShareFile.exists()) {
                realPrivPath = realShareFile.getPath();
            }
        }
        // A loose video with no bucket is not sent back to its original folder. It goes to a
        // "GalleryVaultVideos" folder under the root of the volume that holds the privacy file,
        // and it keeps its original name, for example "<volume root>/GalleryVaultVideos/clip.mp4".
        // A video in an album is decrypted to its unchanged source path.
        if (TextUtils.isEmpty(video.getBucketName())) {
            File sourceFile = new File(sourcePath);
            sourcePath = new StringBuffer()
                    .append(StorageUtils.getStoragePath(mContext, StorageUtils.getStorageType(realPrivPath)))
                    .append(File.separator)
                    .append("GalleryVaultVideos")
                    .append(File.separator)
                    .append(sourceFile.getName()).toString();
        }
        // Passes on decryptFile's int result. restoreShareVideo treats a result of 0 as success.
        return PrivacyMediaProcessor.decryptFile(mContext, realPrivPath, sourcePath);
    }

    /**
     * decrypt video to a copy for sharing
     *
     * @param video
     */
    @Override
    public String restoreShareVideo(PrivacyVideo video) {
        // Returns a decrypted copy at privacyPath plus the source's extension, for example
        // "/v/123.mp4", and reuses that file if it already exists. Otherwise it decrypts into it
        // and returns the path only when decryptFile returns 0. A non-zero result or an exception
        // gives null, and the encrypted original stays where it is.
        String privacyPath = video.getPrivacyPath();
        String soucePath = video.getSourcePath();
        String mimeType = soucePath.substring(soucePath.lastIndexOf("."));
        File shareFile = new File(privacyPath + mimeType);
        if (shareFile.exists()) {
            return shareFile.getPath();
        } else {
            try {
                int result = PrivacyMediaProcessor.decryptFile(mContext, privacyPath, privacyPath + mimeType);
                if (result == 0) {
                    return privacyPath + mimeType;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * decrypt video for playback
     *
     * @param video
     */
    @Override
    public String decryptPlayVideo(PrivacyVideo video) {
        // If a share copy at privacyPath plus the extension exists, that path is returned for
        // playback. Otherwise the privacy file itself is returned. When FileCryptor reports it as
        // encrypted, it is first passed to decryptFile with a null target, and any non-zero result
        // returns null instead. A file that is not encrypted is returned as it is.
        String privacyPath = video.getPrivacyPath();
        String soucePath = video.getSourcePath();
        String mimeType = soucePath.substring(soucePath.lastIndexOf("."));
        File shareFile = new File(privacyPath + mimeType);
        if (shareFile.exists()) {
            return privacyPath + mimeType;
        } else {
            if (FileCryptor.isEncrypted(privacyPath)) {
                int result = FileCryptor.decryptFile(privacyPath, null);
                if (result != 0) {
                    return null;
                }
            }
        }
        return privacyPath;
    }

    /**
     * encrypt the file again after video play
     *
     * @param filePath
     */
    @Override
    public void encryptPlayVideo(String filePath) {
        // The counterpart to decryptPlayVideo for after playback. It encrypts the given path with
        // a null target, as checkFileEncrypted does for file names without a dot.
        PrivacyMediaProcessor.encryptFile(mContext, filePath, null);
    }

    /**
     * delete video files
     *
     * @param video
     */
    @Override
    public PrivacyVideo deleteVideoFromSDCard(PrivacyVideo video) {
        // Removes files only. The vault rows and media-store rows go through
        // deleteVideoFromDatabase and deleteVideoFromResolver. The argument is returned unchanged.
        deleteFromSDCard(video);
        return video;
    }

    // delete videos from database
    @Override
    public void deleteVideoFromDatabase(List<PrivacyVideo> albumList) {
        // Rows are removed through the PrivacyVideoDeleteResolver registered in initDatabase, and
        // the call blocks the calling thread until it finishes.
        mStorIOSQLite.delete()
                .objects(albumList)
                .prepare()
                .executeAsBlocking();
    }

    /**
     * delete videos from the media store
     *
     * @param albumList
     */
    public void deleteVideoFromResolver(List<PrivacyVideo> albumList) {
        // Media-store rows are matched by their DATA path, not by id. The delete is only
        // subscribed to, and the method does not wait for the result; a failure is only printed.
        mSTorIOResolver
                .delete()
                .objects(albumList)
                .withDeleteResolver(new DefaultDeleteResolver<PrivacyVideo>() {
                    @NonNull
                    @Override
                    protected DeleteQuery mapToDeleteQuery(@NonNull PrivacyVideo object) {
                        // One delete per video, matching the media-store row whose DATA equals the
                        // video's source path exactly.
                        return DeleteQuery.builder()
                                .uri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                                .where(MediaStore.Video.Media.DATA + " =?")
                                .whereArgs(object.getSourcePath())
                                .build();
                    }
                })
                .prepare()
                .asRxObservable()
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * encrypt files in the private video dir that are not encrypted yet
     */
    @Override
    public void checkFileEncrypted() {
        // Looks only at the top level of the private video directory. If the directory is missing,
        // it is created and nothing is scanned. Names containing ".db" anywhere, such as
        // "videos.db-journal", are skipped, and so is the exact name ".nomedia". Any other file
        // that FileCryptor does not report as encrypted gets encrypted.
        String videoDir = StorageUtils.getPrivateVideoDir();
        File dir = new File(videoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            // all files in the private dir
            File[] fileStoreList = dir.listFiles();

            // the original file is not encrypted
            for (int i = 0; i < fileStoreList.length; i++) {
                String subFileName = fileStoreList[i].getName();
                String subFilePath = fileStoreList[i].getPath();
                if (!fileStoreList[i].getName().contains(".db")) {
                    if (!TextUtils.equals(fileStoreList[i].getName(), ".nomedia")) {
                        if (!FileCryptor.isEncrypted(fileStoreList[i].getAbsolutePath())) {
                            if (subFileName.contains(".")){
                                // Because the file name contains a dot, the last dot in the path
                                // falls inside the name. So "/p/123.mp4" is encrypted to "/p/123",
                                // the same base-path-plus-extension naming used for share copies.
                                String privatePath = subFilePath.substring(0, subFilePath.lastIndexOf("."));
                                PrivacyMediaProcessor.encryptFile(mContext, fileStoreList[i].getPath(), privatePath);
                            }else{
                                PrivacyMediaProcessor.encryptFile(mContext, fileStoreList[i].getPath(), null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * delete video file
     *
     * @param video
     */
    private void deleteFromSDCard(PrivacyVideo video) {
        // Applies the same lookup as restoreVideo but deletes only one file. If privacyPath
        // exists, only that file is removed. Otherwise the privacyPath plus extension copy is
        // removed if present. A source path without a dot gives an empty extension.
        String realPrivPath = video.getPrivacyPath();
        String sourcePath = video.getSourcePath();
        int dot = sourcePath.lastIndexOf(".");
        String mimeType = dot < 0 ? "" : sourcePath.substring(dot);
        File realFile = new File(realPrivPath);
        if (!realFile.exists()){
            File realShareFile = new File(realPrivPath + mimeType);
            if (realShareFile.exists()){
                realShareFile.delete();
            }
        } else {
            realFile.delete();
        }
    }

    @Override
    public void release() {
        // Clears the static instance, which need not be the object release is called on, because
        // the constructor is public. A reference kept from before release has null StorIO fields
        // and can no longer query or delete. The next getInstance call builds a fresh model.
        if (instance != null) {
            instance.mContext = null;
            instance.mStorIOSQLite = null;
            instance.mSTorIOResolver = null;
            instance = null;
        }
    }
}
