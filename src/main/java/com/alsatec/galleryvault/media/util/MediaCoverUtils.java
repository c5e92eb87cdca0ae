/*
 * Stores and loads custom album covers in the "media_prefs" SharedPreferences, keyed by media type
 * and view id. Each cover uses two keys, a type key and a data key, both suffixed with "_" and the
 * view id. The stored type tells the reader how to decode the string: as a drawable name, as a
 * file path, or as Base64 picture bytes. writeSharedPreferences saves the pair and shows a toast,
 * and getCoverBitmap reads it back into a Bitmap or returns null when nothing is stored.
 */
package com.alsatec.galleryvault.media.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.util.BitmapHelper;

public class MediaCoverUtils {
    public static final String TAG = "MediaCoverUtils";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_MEDIA_ID = "media_id";
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final String SP_NAME = "media_prefs";
    private static final String KEY_SP_PHOTO_DATA_TYPE = "photo_data_type";
    private static final String KEY_SP_PHOTO_DATA = "photo_data";
    private static final String KEY_SP_VIDEO_DATA_TYPE = "video_data_type";
    private static final String KEY_SP_VIDEO_DATA = "video_data";
    public static final int DATA_TYPE_RES = 3;
    public static final int DATA_TYPE_PATH = 4;
    public static final int DATA_TYPE_BYTE = 5;

    /**
     * Any mediaType other than TYPE_PHOTO uses the video keys. For example, TYPE_VIDEO with viewID
     * 7 reads "video_data_type_7" and "video_data_7". A missing type (-1) or empty data skips
     * decoding and returns null.
     */
    public static Bitmap getCoverBitmap(Context context, int mediaType,int viewID) {
        Bitmap bitmap = null;
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String typeKey = mediaType == TYPE_PHOTO ? KEY_SP_PHOTO_DATA_TYPE : KEY_SP_VIDEO_DATA_TYPE;
        String dataKey = mediaType == TYPE_PHOTO ? KEY_SP_PHOTO_DATA : KEY_SP_VIDEO_DATA;
        typeKey = typeKey+"_"+viewID;
        dataKey = dataKey+"_"+viewID;
        int type = sp.getInt(typeKey, -1);
        String data = sp.getString(dataKey, null);
        Log.v(TAG, "dataKey:" + dataKey + ",viewID:"+viewID+",data:" + data + ",dataType:" + type);
        if (type != -1 && !TextUtils.isEmpty(data)) {
            switch (type) {
                case DATA_TYPE_RES:
                    // The stored string is looked up as a drawable resource name in the app's own
                    // package.
                    int res = context.getResources().getIdentifier(
                            String.valueOf(data), "drawable", context.getPackageName());
                    bitmap = BitmapFactory.decodeResource(context.getResources(), res);
                    break;
                case DATA_TYPE_PATH:
                    if (!TextUtils.isEmpty(data)) {
                        bitmap = cropBitmapFromPath(context, data);
                    }
                    break;
                case DATA_TYPE_BYTE:
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    break;
                default:
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Despite its name it does not cut the picture: it downsamples the file toward the square
     * media_cover_item_size. It first decodes only the bounds, then sets inSampleSize from them.
     * Any error, including OutOfMemoryError, is logged and gives null.
     */
    private static Bitmap cropBitmapFromPath(Context context, String path) {
        Bitmap bitmap = null;
        try {
            int targetWidth = context.getResources().getDimensionPixelSize(R.dimen.media_cover_item_size);
            int targetHeight = targetWidth;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Must be cleared again, or the second decode would also return only bounds and no
            // bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = BitmapHelper.calculateInSampleSize(options, targetWidth, targetHeight);
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "cropBitmapFromPath: Exception:", oom);
        } catch (Exception e) {
            Log.e(TAG, "cropBitmapFromPath: Exception:", e);
        }
        return bitmap;
    }

    /**
     * Writes the same per-view keys that getCoverBitmap reads. Data is stored as its
     * String.valueOf form, a picture's bytes as Base64.
     */
    public static boolean writeSharedPreferences(Context context, int mediaType,
                                                 int dataType, Object data, int viewId) {
        // An unknown dataType leaves result false, which gives the failure toast.
        boolean result = false;
        try {
            SharedPreferences sp = context.getSharedPreferences(MediaCoverUtils.SP_NAME,
                    Context.MODE_PRIVATE);
            String typeKey = mediaType == MediaCoverUtils.TYPE_PHOTO ? KEY_SP_PHOTO_DATA_TYPE
                    : KEY_SP_VIDEO_DATA_TYPE;
            String dataKey = mediaType == MediaCoverUtils.TYPE_PHOTO ? KEY_SP_PHOTO_DATA
                    : KEY_SP_VIDEO_DATA;
            typeKey = typeKey+"_"+viewId;
            dataKey = dataKey+"_"+viewId;

            Log.v(TAG,"data :"+data+",dataType:"+dataType+",dataKey:"+dataKey+",viewID:"+viewId);
            switch (dataType) {
                case DATA_TYPE_RES:
                    // The type and the data are committed separately, and the returned result
                    // reflects only the data commit.
                    sp.edit().putInt(typeKey, DATA_TYPE_RES).commit();
                    result = sp.edit().putString(dataKey, String.valueOf(data)).commit();
                    break;
                case DATA_TYPE_PATH:
                    sp.edit().putInt(typeKey, DATA_TYPE_PATH).commit();
                    result = sp.edit().putString(dataKey, String.valueOf(data)).commit();
                    break;
                case DATA_TYPE_BYTE:
                    sp.edit().putInt(typeKey, DATA_TYPE_BYTE).commit();
                    // data must be a byte[]. Anything else throws in the cast, which the catch
                    // turns into a failure toast and a false result.
                    result = sp.edit().putString(dataKey, Base64.encodeToString((byte[]) data, Base64.DEFAULT)).commit();
                    break;
                default:
                    break;
            }

            Toast.makeText(context, result ? R.string.toast_msg_set_cover_complete : R.string.toast_msg_set_cover_failed, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.toast_msg_set_cover_failed, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
