package com.alsatec.galleryvault.media.Photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsatec.galleryvault.media.util.PrivacySourceDecoder;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for the thumbnail blobs kept in the privacy databases.
 */
public class BitmapHelper {
    private static final int THUMB_SIZE = 256;

    /**
     * Decodes the image scaled down to about THUMB_SIZE and returns it as JPEG bytes, or null when
     * the file cannot be decoded.
     */
    public static byte[] getImageBlobData(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, THUMB_SIZE, THUMB_SIZE);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap == null ? null : getByteArrayFromBitmap(bitmap);
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return PrivacySourceDecoder.calculateInSampleSize(options, reqWidth, reqHeight);
    }
}
