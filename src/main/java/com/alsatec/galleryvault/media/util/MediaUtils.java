/*
 * Builds vault records for photos and videos picked by URI, and gathers the helpers the gallery
 * screens share. For a picked file it looks up its MediaStore row by file path for title, MIME
 * type and duration, and falls back to the file itself when there is no row. It then gives the
 * record a random hidden destination from createPrivacyPath, resolved by StorageUtils against the
 * source's storage type. The other helpers format durations, make video thumbnails, build share
 * choosers that leave this app out, show a one-time share tip, pick cover colours and check
 * whether either vault table holds rows. Every method is static and none keeps state between
 * calls.
 */
package com.alsatec.galleryvault.media.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.Photo.data.PrivacyImageDBHelper;
import com.alsatec.galleryvault.media.Photo.util.BitmapHelper;
import com.alsatec.galleryvault.media.Photo.util.UriPathHelper;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;
import com.alsatec.galleryvault.media.video.data.PrivacyVideoDBHelper;
import com.alsatec.tools.storage.StorageUtils;
import com.alsatec.tools_privacyspacy.utils.FileCryptor;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaUtils {

    /**
     * Chooses the subfolder in createPrivacyPath and the database that PrivacyByteFetcher reads.
     */
    public static final int MEDIA_TYPE_PHOTO = 100;
    public static final int MEDIA_TYPE_VIDEO = 101;

    public static final int KEY_REQUEST_CAPTURE_VIDEO = 101;
    public static final int KEY_REQUEST_CAPTURE_IMAGE = 102;
    public static final int KEY_REQUEST_ADD_PHOTO = 105;
    public static final int KEY_REQUEST_SELECT_GALLERY = 107;

    private static final String KEY_SHOW_SHARE_TIP = "show_share_tip";
    public static final String KEY_ALBUM_NAME = "album_name";
    public static final String KEY_ALBUM_PATH = "album_path";
    public static final String KEY_PHOTOS_IN_ALBUM = "photos_in_album";
    public static final String KEY_GALLERY_SELECT_RESULT = "gallery_select_result";

    public static final String MSG_RESTORE_SHARE_COMPLETE = "restore_share_complete";
    public static final String MSG_DELETE_COMPLETE = "delete_complete";
    public static final String MSG_LOAD_COMPLETE = "load_complete";

    public static final String KEY_PRIVACY_FRAGMENT_TYPE = "fragment_type";

    public static final String KEY_TREAT_UP_AS_BACK = "treat-up-as-back";

    public static final String PHOTO_DATE_FORMAT = "MM_dd_HHmmss";

    public static final String EXTRA_ALL_VIDEO_FOLDER = "mediatek.intent.extra.ALL_VIDEO_FOLDER";
    public static final String EXTRA_ENABLE_VIDEO_LIST = "mediatek.intent.extra.ENABLE_VIDEO_LIST";

    public static final String SP_NAME = "media_prefs";

    /**
     * Read once, when the class is first loaded.
     */
    public static final String SDCARD_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    public static final String CAMERA_DIR = SDCARD_PATH + "/DCIM/Camera";

    public static final String KEY_LOGO_BITMAP = "logo-bitmap";
    public static final String KEY_FINEOS_CAMERA = "com.fineos.camera";

    /**
     * Resolves the URI to a file path and queries MediaStore images for the row whose DATA column
     * equals that path. Any exception is caught, so the caller gets a photo holding only the
     * fields set before the failure.
     */
    public static PrivacyPhoto buildPhotoFromUri(Context context, Uri uri) {

        PrivacyPhoto photo = new PrivacyPhoto();
        String title;
        String mimeType;
        String source_path;

        Cursor cursor = null;
        try {
            final String[] projections = {
                    MediaStore.Images.ImageColumns.TITLE,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
            };

            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            source_path = UriPathHelper.getPathFromUri(context, uri);
            String selection = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = {source_path};
            cursor = context.getContentResolver().query(baseUri, projections,
                    selection, selectionArgs, null);

            // With no cursor the photo comes back with no field set.
            if (null == cursor) {
                return photo;
            }

            if (cursor.moveToFirst()) {
                title = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
                mimeType = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));

            } else {
                // With no MediaStore row the title keeps its extension and the type comes from it:
                // "IMG_1.jpg" gives title "IMG_1.jpg" and type "image/jpeg".
                File file = new File(source_path);
                title = file.getName();
                mimeType = getMimeType(file);
            }

            int storageType = getStorageType(context, source_path);

            photo.setSourcePath(source_path);
            // The relative random path is resolved against the source file's storage type.
            photo.setPrivacyPath(StorageUtils.getFullPathByType(context,
                    createPrivacyPath(MEDIA_TYPE_PHOTO), storageType));
            photo.setTitle(title);
            photo.setMimeType(mimeType);
            // Records when the record was built, not when the file was made.
            photo.setDateAdded(String.valueOf(System.currentTimeMillis()));
            photo.setThumbnailData(BitmapHelper.getImageBlobData(source_path));
            photo.setStorageType(getStorageType(context, source_path));
            Log.d("xxx", "buildPhotoFromUri: " + photo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return photo;
    }

    /**
     * Works like buildPhotoFromUri, but nothing here catches exceptions. A null cursor returns a
     * video with no field set.
     */
    public static PrivacyVideo buildVideoFromUri(Context context, Uri uri) {
        PrivacyVideo video = new PrivacyVideo();

        Cursor cursor = null;
        String title;
        String displayName;
        String mimeType;
        long size;
        long durations = 0;

        final String[] projections = {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DURATION
        };

        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String source_path = UriPathHelper.getPathFromUri(context, uri);
        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = {source_path};
        cursor = context.getContentResolver().query(baseUri, projections,
                selection, selectionArgs, null);

        if (null != cursor) {
            File file = new File(source_path);
            if (cursor.moveToFirst()) {
                title = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                displayName = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                mimeType = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
                // DURATION is in milliseconds, the unit getFormatTime expects.
                durations = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
            } else {
                title = file.getName();
                displayName = file.getName();
                mimeType = getMimeType(file);

                // With no MediaStore row, the file is prepared only to read its length. If
                // preparing fails, durations stays 0. The player is released either way.
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(source_path);
                    mp.prepare();
                    mp.stop();
                    durations = mp.getDuration();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mp.release();
                }
            }

            // In both branches the size comes from the file on disk, so a missing file gives 0.
            size = file.length();

            int storageType = getStorageType(context, source_path);

            video.setDurations(durations);
            video.setSourcePath(source_path);
            video.setPrivacyPath(StorageUtils.getFullPathByType(context,
                    createPrivacyPath(MEDIA_TYPE_VIDEO), storageType));
            video.setTitle(title);
            video.setSize(size);
            video.setDisplayName(displayName);
            video.setMimeType(mimeType);
            video.setDateAdded(String.valueOf(System.currentTimeMillis()));
            video.setStorageType(storageType);

            // The cursor is closed here because this is the only branch where it exists.
            cursor.close();
        }

        return video;
    }

    /**
     * Takes the text after the last dot: "a.b.mp4" gives "mp4". A name with no dot, or one ending
     * in a dot, returns "" without asking MimeTypeMap.
     */
    private static String getMimeType(File sourceFile) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String extension;
        String fileName = sourceFile.getName();

        if (fileName.contains(".")
                && fileName.charAt(fileName.length() - 1) != '.') {
            extension = fileName.substring(fileName.lastIndexOf(".") + 1,
                    fileName.length());
        } else {
            return "";
        }

        return myMime.getMimeTypeFromExtension(extension);
    }

    private static void readWidthAndHeight(PrivacyPhoto media) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Decodes only the header, so the size is read without allocating pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(media.getSourcePath(), op);
        media.setWidth(String.valueOf(op.outWidth));
        media.setHeight(String.valueOf(op.outHeight));
    }

    /**
     * Returns a path relative to a storage root. A photo gives ".GalleryVault/.photo/" plus
     * FileCryptor.getFileRandomString(16); any unknown type gets no subfolder.
     */
    public static String createPrivacyPath(int type) {
        String privacy_path = ".GalleryVault";
        switch (type) {
            case MEDIA_TYPE_PHOTO:
                privacy_path += File.separator + ".photo";
                break;
            case MEDIA_TYPE_VIDEO:
                privacy_path += File.separator + ".video";
                break;

            default:
                break;
        }

        privacy_path += File.separator + FileCryptor.getFileRandomString(16);
        return privacy_path;
    }

    /**
     * The context is not consulted; the result is StorageUtils's alone.
     */
    public static int getStorageType(Context context, String path) {
        return StorageUtils.getStorageType(path);
    }

    /**
     * Both branches give the same layout. 65,000 ms gives "01:05" and 3,725,000 ms gives
     * "1:02:05".
     */
    public static String getFormatTime(long milliseconds) {
        if (canOptimized()) {
            return stringForTimeOptimized(milliseconds);
        } else {
            return stringForTime(milliseconds);
        }
    }

    /**
     * The match is exact Locale equality, so en_CA or fr_CA fall back to stringForTime.
     * Locale.ENGLISH carries no country, so it matches only a bare "en" default.
     */
    private static boolean canOptimized() {
        Locale default_locale = Locale.getDefault();
        return (default_locale.equals(Locale.ENGLISH)
                || default_locale.equals(Locale.CHINA)
                || default_locale.equals(Locale.TAIWAN)
                || default_locale.equals(Locale.UK)
                || default_locale.equals(Locale.US)
                || default_locale.equals(Locale.FRANCE)
                || default_locale.equals(Locale.GERMANY) || default_locale
                .equals(Locale.ITALY));
    }

    public static String stringForTimeOptimized(long timeMs) {
        // Truncates to whole seconds: 1,999 ms counts as 1 s.
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours never wrap into days: 90,000 s gives "25:00:00".
        int hours = totalSeconds / 3600;

        StringBuilder stringBuilder = new StringBuilder(10);

        // Hours are not padded; minutes and seconds always take two digits.
        if (hours > 0) {
            stringBuilder.append(hours).append(":");
        }
        if (minutes < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(minutes);
        stringBuilder.append(":");

        if (seconds < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(seconds);

        return stringBuilder.toString();
    }

    public static String stringForTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            // A fixed English locale keeps the digits ASCII whatever the device language is.
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes,
                    seconds);
        } else {
            return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Returns an empty array, never null, when no frame can be taken. The context is not used.
     */
    public static byte[] getThumbNailBytes(Context context, PrivacyVideo item) {
        Bitmap thumbNail = getVideoThumbNail(item.getSourcePath());

        if (null == thumbNail) {
            return new byte[0];
        }
        return BitmapHelper.getByteArrayFromBitmap(thumbNail);
    }

    public static Bitmap getVideoThumbNail(String file_path) {
        // createVideoThumbnail returns null when it cannot extract a frame.
        return ThumbnailUtils.createVideoThumbnail(file_path, MediaStore.Video.Thumbnails.MINI_KIND);
    }


    /**
     * True only when PackageManager finds the package; any exception gives false.
     */
    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            return (pi != null);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception ex){

        }
        return false;
    }

    /**
     * Deletes only the entries directly inside the temp folder; File.delete fails on a subfolder
     * that is not empty. The folder is scanned afterwards so the media scanner drops the deleted
     * entries. All errors are ignored.
     */
    public static void deleteTempFile(Context context) {
        try {
            File temp_folder = new File(StorageUtils.getPrivateTempDir());
            if (temp_folder.exists()) {
                File[] files = temp_folder.listFiles();
                if (null != files) {
                    for (File file : files) {
                        if (file.exists())
                            file.delete();
                    }
                    scanFile(context, StorageUtils.getPrivateTempDir());
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * A null or empty path sends nothing.
     */
    public static void scanFile(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
        }
    }


    /**
     * Returns null for a null or empty list. If nothing but this app can handle the type, the plain
     * intent is returned with no EXTRA_STREAM. Otherwise each target is listed explicitly, so this app can
     * be left out of the chooser.
     */
    public static Intent createShareIntent(Context context, String mMimeType, List<Uri> share_uris) {
        Intent share_intent;
        if (null != share_uris && !share_uris.isEmpty()) {

            // Only the action depends on the count; the stream extra is added per target below.
            String action = (share_uris.size() == 1) ? Intent.ACTION_SEND
                    : Intent.ACTION_SEND_MULTIPLE;
            share_intent = new Intent(action);
            share_intent.setType(mMimeType);

            // Matching uses only the action and the MIME type, since no extras are set yet.
            List<ResolveInfo> resInfo = context
                    .getPackageManager()
                    .queryIntentActivities(
                            share_intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            if (null == resInfo || resInfo.isEmpty()) {
                return share_intent;
            }

            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            Intent intent;
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;

                // skip this app itself as a share target
                if (activityInfo.packageName
                        .contains("galleryvault")) {
                    continue;
                }

                // The copy keeps the action and the type and becomes explicit, so it opens only
                // that activity.
                intent = new Intent(share_intent);
                intent.setPackage(activityInfo.packageName);
                intent.setClassName(activityInfo.packageName,
                        activityInfo.name);

                if (share_uris.size() == 1)
                    intent.putExtra(Intent.EXTRA_STREAM, share_uris.get(0));
                else {

                    // For more than one URI the list must really be an ArrayList, or this cast
                    // throws.
                    intent.putExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) share_uris);

                }
                // Uses the package name as the source package, with the target's own label and
                // icon.
                intentList.add(new LabeledIntent(intent,
                        activityInfo.packageName, info
                        .loadLabel(context.getPackageManager()),
                        info.icon));
            }

            // Only this app can handle the type: the plain intent, as when nothing can.
            if (intentList.isEmpty()) {
                return share_intent;
            }

            // The first target becomes the chooser's own intent, and the rest are passed as
            // initial intents. With targets A, B and C, A is the chooser intent and B and C go in
            // EXTRA_INITIAL_INTENTS.
            share_intent = Intent.createChooser(intentList.remove(0),
                    context.getString(R.string.msg_sharing));
            share_intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toArray(new Parcelable[intentList
                            .size()]));
        } else {
            share_intent = null;
        }

        return share_intent;
    }

    /**
     * Returns true on the first call only. That call stores false, so later calls get false until
     * the preferences are cleared. apply() writes in the background.
     */
    public static boolean checkShouldTipWhenShare(Context context){
        SharedPreferences prefers = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean should_tip = prefers.getBoolean(KEY_SHOW_SHARE_TIP, true);

        if(should_tip){
            prefers.edit().putBoolean(KEY_SHOW_SHARE_TIP, false).apply();
        }

        return should_tip;
    }

    public static int createCoverColor(Bitmap bitmap) {
        if (null == bitmap)
            return Color.BLUE;

        // The palette is limited to 8 colours. The vibrant colour wins, dark muted is the
        // fallback, and blue is used when neither is found.
        Palette palette = Palette.from(bitmap).maximumColorCount(8).generate();
        int color = palette.getDarkMutedColor(Color.BLUE);
        color = palette.getVibrantColor(color);
        return color;
    }


    /**
     * Builds a new StorIOSQLite for each table and counts rows synchronously on the calling
     * thread. Returns true if either table has at least one row.
     */
    public static boolean hasEncryptedFile(Context context){
        int image_count = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(PrivacyImageDBHelper.getInstance(context))
                .build()
                .get()
                .numberOfResults()
                .withQuery(Query.builder()
                        .table("images")
                        .build())
                .prepare()
                .executeAsBlocking();

        int video_count = DefaultStorIOSQLite.builder()
                .sqliteOpenHelper(PrivacyVideoDBHelper.getInstance(context))
                .build()
                .get()
                .numberOfResults()
                .withQuery(Query.builder()
                        .table("videos")
                        .build())
                .prepare()
                .executeAsBlocking();
        return image_count > 0 || video_count > 0;
    }

}
