/*
 * Manages hidden photos by reading visible image paths from MediaStore and keeping records of
 * hidden photos in a SQLite "images" table through StorIO, with the PrivacyPhoto put, get and
 * delete resolvers. The files themselves are encrypted, decrypted or deleted through
 * PrivacyMediaProcessor. A hidden photo's file may exist as the encrypted file at its privacy path
 * or as a decrypted copy at that path plus the source extension, and the restore, share, display
 * and delete methods check both. One shared instance built on the application context holds both
 * StorIO objects until release nulls them. Encrypting a file (savePhoto) and writing its record
 * (savePhotoToDb) are separate calls.
 */
package com.alsatec.galleryvault.media.Photo.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImageDBHelper;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImageDeleteResolver;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImageGetResolver;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImagePutResolver;
import com.alsatec.galleryvault.media.mvp.MediaMvp;
import com.alsatec.galleryvault.media.util.PrivacyMediaProcessor;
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
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Actions;

public class PhotoModel implements MediaMvp.PhotoModel {
    private static final String TAG = "PhotoModel";
    private static PhotoModel instance;
    private Context mContext;
    private StorIOSQLite mStorIOSQLite;
    private StorIOContentResolver mSTorIOResolver;

    private PhotoModel(Context context) {
        mContext = context;
        initDatabase();
    }


    /**
     * Wraps the argument in its application context, so the static instance does not hold an
     * Activity; contexts passed on later calls are ignored.
     */
    public synchronized static PhotoModel getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoModel(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registering the PrivacyPhoto type mapping lets the later put, get and delete calls on
     * PrivacyPhoto lists use these resolvers without naming one each time.
     */
    private void initDatabase() {
        PrivacyImageDBHelper dbHelper = PrivacyImageDBHelper.getInstance(mContext);
        mStorIOSQLite = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(dbHelper)
                .addTypeMapping(PrivacyPhoto.class, SQLiteTypeMapping.<PrivacyPhoto>builder()
                        .putResolver(new PrivacyImagePutResolver(mContext))
                        .getResolver(new PrivacyImageGetResolver(mContext))
                        .deleteResolver(new PrivacyImageDeleteResolver(mContext))
                        .build())
                .build();

        mSTorIOResolver = DefaultStorIOContentResolver.builder()
                .contentResolver(mContext.getContentResolver())
                .build();
    }

    /**
     * take(1) makes the subscriber receive one list of paths, highest _ID first, and then
     * complete. Hidden files (paths containing ".GalleryVault") and images of 128 bytes or less
     * are excluded.
     */
    @Override
    public Observable<List<String>> loadPhotoObservable() {
        return mSTorIOResolver
                .get()
                .listOfObjects(String.class)
                .withQuery(Query.builder()
                        .uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        .columns(MediaStore.Images.Media.DATA)
                        .where(MediaStore.Images.Media.DATA + " NOT LIKE '%.GalleryVault%'"
                                + " AND " + MediaStore.Images.Media.SIZE + " >128 ")
                        .sortOrder(MediaStore.Images.Media._ID + " DESC")
                        .build())
                .withGetResolver(new DefaultGetResolver<String>() {
                    @NonNull
                    @Override
                    public String mapFromCursor(@NonNull Cursor cursor) {
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        return cursor.getString(index);
                    }
                })
                .prepare()
                .asRxObservable()
                .take(1);
    }

    /**
     * Returns every row of the images table, highest _ID first. Unlike loadPhotoObservable, the
     * stream is not limited by take(1).
     */
    @Override
    public Observable<List<PrivacyPhoto>> loadPrivacyPhotoObervable() {
        return mStorIOSQLite.get()
                .listOfObjects(PrivacyPhoto.class)
                .withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder()
                        .table("images")
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .asRxObservable();
    }

    /**
     * The int id is concatenated into the SQL, so id 3 gives "bucketname IS NULL  AND album_id =
     * 3". Only rows without a bucket name are matched.
     */
    @Override
    public Observable<List<PrivacyPhoto>> loadPrivacyPhotoObervableById(int id) {
        return mStorIOSQLite.get()
                .listOfObjects(PrivacyPhoto.class)
                .withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder()
                        .table("images")
                        .where("bucketname IS NULL "
                                + " AND album_id = " + id)
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .asRxObservable();
    }


    @Override
    public Observable<List<PrivacyPhoto>> loadPrivacyAlbumPhotoObervable(String albumPath, String albumName) {

        String where;
        String[] whereArgs = new String[0];

        // An empty albumName selects rows with no bucket name, and albumPath is then ignored.
        // "album_all" selects every row that has a bucket name. Any other name matches exactly.
        // For example, "Camera" with albumPath "/DCIM" gives "bucketname = ? AND source_path LIKE
        // ?" bound to ["Camera", "%/DCIM%"].
        if (TextUtils.isEmpty(albumName)) {
            where = "bucketname IS NULL ";
        } else if (TextUtils.equals(albumName, "album_all")) {
            where = "bucketname IS NOT NULL ";
        } else {
            where = "bucketname = ?";
            whereArgs = new String[]{albumName};
            if (!TextUtils.isEmpty(albumPath)) {
                where += " AND source_path LIKE ?";
                whereArgs = new String[]{albumName, "%" + albumPath + "%"};

            }
        }
        Log.d(TAG, "loadPrivacyAlbumPhotoObervable: where= " + where);

        return mStorIOSQLite.get()
                .listOfObjects(PrivacyPhoto.class)
                .withQuery(com.pushtorefresh.storio.sqlite.queries.Query.builder()
                        .table("images")
                        .where(where)
                        .whereArgs((Object[]) whereArgs)
                        .orderBy("_id DESC")
                        .build())
                .prepare()
                .asRxObservable();
    }


    /**
     * Encrypts the source file into the privacy path. The result code is only logged, and no
     * database row is written here.
     */
    @Override
    public void savePhoto(PrivacyPhoto photo) {

        int result = PrivacyMediaProcessor.encryptFile(mContext, photo.getSourcePath(), photo.getPrivacyPath());
        Log.e(TAG, "encrypt photo result" + result);
    }

    /**
     * executeAsBlocking holds the calling thread until every row has been written through
     * PrivacyImagePutResolver.
     */
    public void savePhotoToDb(List<PrivacyPhoto> list) {
        mStorIOSQLite
                .put()
                .objects(list)
                .prepare()
                .executeAsBlocking();
    }

    public void deletePhotoFromResolver(List<PrivacyPhoto> list) {

        // Subscribed here without waiting, so this returns before the MediaStore rows are gone;
        // a failure is only printed.
        // Rows match on an exact DATA path equal to the source path.
        mSTorIOResolver.delete()
                .objects(list)
                .withDeleteResolver(new DefaultDeleteResolver<PrivacyPhoto>() {
                    @NonNull
                    @Override
                    protected DeleteQuery mapToDeleteQuery(@NonNull PrivacyPhoto object) {
                        // Each PrivacyPhoto in the list produces its own delete query against the
                        // external images table.
                        return DeleteQuery.builder()
                                .uri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                .where(MediaStore.Images.Media.DATA + " =?")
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

    private void deleteFromSDCard(PrivacyPhoto photo) {

        String realPrivPath = photo.getPrivacyPath();
        String sourcePath = photo.getSourcePath();
        // This is the extension with its dot, such as ".jpg" from "/sdcard/a.jpg". A source path
        // with no dot gives "".
        int dot = sourcePath.lastIndexOf(".");
        String extension = dot < 0 ? "" : sourcePath.substring(dot);
        // Only one form is removed. If the encrypted file exists, it is deleted and any decrypted
        // copy at path plus extension is left in place; otherwise the copy is deleted if present.
        File realFile = new File(realPrivPath);
        if (!realFile.exists()) {
            File realShareFile = new File(realPrivPath + extension);
            if (realShareFile.exists()) {
                realShareFile.delete();
            }
        } else {
            realFile.delete();
        }
    }


    /**
     * Decrypts back to the original source path when the photo has a bucket name. The return value
     * of decryptFile is not checked.
     */
    @Override
    public void restorePhoto(final PrivacyPhoto photo) {

        String realPrivPath = photo.getPrivacyPath();
        String sourcePath = photo.getSourcePath();
        int dot = sourcePath.lastIndexOf(".");
        String extension = dot < 0 ? "" : sourcePath.substring(dot);
        File realFile = new File(realPrivPath);
        // Falls back to the decrypted copy only when the encrypted file is missing, so the
        // decrypted copy becomes the input to decryptFile.
        if (!realFile.exists()) {
            File realShareFile = new File(realPrivPath + extension);
            if (realShareFile.exists()) {
                realPrivPath = realShareFile.getPath();
            }
        }
        // A photo with no bucket name is restored under "GalleryVaultPictures" on the storage that
        // holds the privacy file, keeping its file name. If getStoragePath returns
        // "/storage/emulated/0", source "/sdcard/DCIM/a.jpg" restores to
        // "/storage/emulated/0/GalleryVaultPictures/a.jpg".
        if (TextUtils.isEmpty(photo.getBucketName())) {
            File sourceFile = new File(sourcePath);
            String storagePath = StorageUtils.getStoragePath(mContext, StorageUtils.getStorageType(realPrivPath));

            sourcePath = storagePath + File.separator + "GalleryVaultPictures" + File.separator + sourceFile.getName();
        }
        PrivacyMediaProcessor.decryptFile(mContext, realPrivPath, sourcePath);
    }


    /**
     * Returns an existing decrypted copy, or creates one by decrypting. Privacy path "/p/123" with
     * source "b.png" gives "/p/123.png". Returns null when decryption returns a non-zero code or
     * throws.
     */
    @Override
    public String restoreSharePhoto(final PrivacyPhoto photo) {

        String soucePath = photo.getSourcePath();
        String extension = soucePath.substring(soucePath.lastIndexOf("."));
        String privacyPath = photo.getPrivacyPath();
        File shareFile = new File(privacyPath + extension);
        if (shareFile.exists()) {
            return shareFile.getPath();
        } else {
            try {
                int result = PrivacyMediaProcessor.decryptFile(mContext, privacyPath, privacyPath + extension);
                if (result == 0) {
                    return privacyPath + extension;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Returns the argument unchanged after deleting its file.
     */
    @Override
    public PrivacyPhoto deletePhotoFromSDCard(PrivacyPhoto photo) {
        deleteFromSDCard(photo);
        return photo;
    }

    /**
     * Rows are removed through PrivacyImageDeleteResolver, blocking until done. The files are not
     * touched here.
     */
    @Override
    public void deletePhotoFromDatabase(List<PrivacyPhoto> photos) {

        mStorIOSQLite.delete()
                .objects(photos)
                .prepare()
                .executeAsBlocking();
    }

    @Override
    public void encryptDisplayPhoto(String path) {
        // Passes null as the destination, the same form decryptDisplayPhoto and checkFileEncrypted
        // use.
        PrivacyMediaProcessor.encryptFile(mContext, path, null);

    }

    /**
     * Checked in order: an existing decrypted copy is returned first. Otherwise, a file that is
     * still encrypted is decrypted with a null destination, and a non-zero result gives null. In
     * all other cases the privacy path itself is returned.
     */
    @Override
    public String decryptDisplayPhoto(PrivacyPhoto photo) {
        String privacyPath = photo.getPrivacyPath();
        String sourcePath = photo.getSourcePath();
        String extension = sourcePath.substring(sourcePath.lastIndexOf("."));
        File shareFile = new File(privacyPath + extension);
        if (shareFile.exists()) {
            return privacyPath + extension;
        } else if (FileCryptor.isEncrypted(privacyPath)) {
            int result = PrivacyMediaProcessor.decryptFile(mContext, privacyPath, null);
            if (result != 0)
                return null;
        }

        return privacyPath;
    }

    /**
     * Creates the private photo directory if needed. listFiles returns null when the path is not a
     * readable directory, and the method then stops.
     */
    @Override
    public void checkFileEncrypted() {
        String photoDir = StorageUtils.getPrivatePhotoDir();
        File file = new File(photoDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File[] subFiles = file.listFiles();
        if (subFiles == null) {
            return;
        }
        for (File subFile : subFiles) {
            String subFileName = subFile.getName();
            String subFilePath = subFile.getPath();

            // Skips database files (any name containing ".db"), the .nomedia marker and files
            // already encrypted.
            if (!subFile.getName().contains(".db") && !TextUtils.equals(subFile.getName(), ".nomedia") && !FileCryptor.isEncrypted(subFile.getAbsolutePath())) {

                // A name with a dot is encrypted to the path without its extension, so
                // "/priv/123.jpg" goes to "/priv/123". A name without a dot uses the
                // null-destination form.
                if (subFileName.contains(".")) {
                    String privatePath = subFilePath.substring(0, subFilePath.lastIndexOf("."));
                    PrivacyMediaProcessor.encryptFile(mContext, subFile.getPath(), privatePath);
                } else {
                    PrivacyMediaProcessor.encryptFile(mContext, subFile.getPath(), null);
                }
            }
        }

    }

    /**
     * Clears the fields on the shared instance before dropping it, so the next getInstance builds
     * new StorIO objects.
     */
    @Override
    public void release() {
        if (instance != null) {
            instance.mContext = null;
            instance.mStorIOSQLite = null;
            instance.mSTorIOResolver = null;
        }
        instance = null;
    }


}
