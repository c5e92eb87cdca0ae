/*
 * Decodes an image or video source handed over by Glide into a Bitmap scaled down toward the
 * requested size. decode tries the wrapper's stream first. That path reads the EXIF orientation,
 * then the bounds, then the pixels, returning to one mark between reads, and turns the result
 * upright. If the stream yields no bitmap, the file descriptor is decoded with the same sampling
 * but without rotation. The bitmap is wrapped in a resource backed by Glide's bitmap pool, which
 * is reached through the stored context.
 */
package com.alsatec.galleryvault.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.ByteArrayPool;
import com.bumptech.glide.util.ExceptionCatchingInputStream;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class PrivacySourceDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {
    // How far the stream may be read and still go back to its start, as in Glide's Downsampler.
    private static final int MARK_POSITION = 5 * 1024 * 1024;
    private Context context;

    public PrivacySourceDecoder(Context context) {
        this.context = context;
    }

    /**
     * Picks a whole-number shrink factor from the bounds in options, rounding each ratio to the
     * nearest integer and taking the larger one. For example, 4000x3000 into 1000x1000 gives
     * round(3.0)=3 and round(4.0)=4, so 4. For 1500x800 into 1000x1000, only the width is over:
     * round(1.5)=2 and round(0.8)=1, so 2. When neither side is larger than requested, the result
     * stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            // Choose the larger ratio as inSampleSize value
            inSampleSize = Math.max(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    @Override
    public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
        Bitmap bitmap = decodeStream(source.getStream(), width, height);
        if (bitmap == null) {
            // Fallback for when the stream gave no bitmap; no EXIF rotation is applied on this
            // path.
            bitmap = decodeFileDescriptor(source.getFileDescriptor().getFileDescriptor(), width, height);
        }
        // Glide's bitmap pool is used so the bitmap can go back to the pool when the resource is
        // recycled.
        return BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
    }

    public Bitmap decodeStream(InputStream inputStream, int width, int height) {
        byte[] bytesForStream = ByteArrayPool.get().getBytes();
        RecyclableBufferedInputStream bufferedStream = new RecyclableBufferedInputStream(inputStream, bytesForStream);
        // Glide's wrapper keeps read exceptions instead of throwing them, so a broken stream makes
        // BitmapFactory return null rather than fail.
        ExceptionCatchingInputStream exceptionStream = ExceptionCatchingInputStream.obtain(bufferedStream);
        // The header and the bounds are read first; each read goes back to this mark, so the real
        // decode still starts at the first byte.
        exceptionStream.mark(MARK_POSITION);
        // Stays 0 if header parsing throws, and 0 is not rotated below.
        int oriention = 0;
        try {
            oriention = new ImageHeaderParser(exceptionStream).getOrientation();
            exceptionStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        //First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeStream(exceptionStream, null, options);
        try {
            exceptionStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Second pass from the reset mark; this is the bitmap that is returned, possibly null.
        Bitmap bitmap = BitmapFactory.decodeStream(exceptionStream, null, options);

        Log.d("xxx", "oriention: " + oriention);
        // 1 is the normal EXIF orientation
        if (bitmap != null && oriention != -1 && oriention != 1) {
            // Turns the EXIF code into degrees, for example code 6 into 90.
            int degreesToRotate = TransformationUtils.getExifOrientationDegrees(oriention);
            Log.d("xxx", "decode: " + degreesToRotate);
            Matrix matrix = new Matrix();
            matrix.setRotate(degreesToRotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // rotateImage gives back a rotated bitmap, and that replaces the decoded one.
            bitmap = TransformationUtils.rotateImage(bitmap, degreesToRotate);
        }
        return bitmap;
    }

    /**
     * Two passes over the same descriptor, first for bounds and then for pixels, with the size
     * from calculateInSampleSize.
     */
    private Bitmap decodeFileDescriptor(FileDescriptor descriptor, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(descriptor, null, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(descriptor, null, options);
    }

    @Override
    public String getId() {
        // Glide uses this string as part of its cache keys, so changing it makes earlier cached
        // decodes miss.
        return "PrivacySourceDecoder";
    }
}
