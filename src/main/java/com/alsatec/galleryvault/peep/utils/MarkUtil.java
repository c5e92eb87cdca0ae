/*
 * Copies a source bitmap onto a new RGB_565 canvas, stamps it, and can write a bitmap out as a PNG
 * file. The constructor reads all four pixel sizes from dimension resources. addWatermark fills a
 * band across the top with the theme color and writes the current local date and time in white
 * monospace text inside it. It then draws the logo near the bottom-left corner. It recycles both
 * input bitmaps, so callers must use only the returned bitmap. saveBitmapPhoto then compresses
 * that bitmap and recycles it too.
 */
package com.alsatec.galleryvault.peep.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.alsatec.galleryvault.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class MarkUtil {
    private static final String TAG = "MarkUtil";
    private Context context;
    /**
     * These pixel defaults are always overwritten in the constructor by the dimension resources.
     */
    private int textBgHeight = 200;
    private int markLeft = 36;
    private int markBottom = 36;
    private int textSize = 24;

    public MarkUtil(Context context) {
        this.context = context;
        textBgHeight = context.getResources().getDimensionPixelSize(R.dimen.mark_bg_height);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.mark_text_size);
        markLeft = context.getResources().getDimensionPixelSize(R.dimen.mark_margin_left);
        markBottom = context.getResources().getDimensionPixelSize(R.dimen.mark_margin_bottom);
        Log.d(TAG, "MarkUtil: textBgHeight=" + textBgHeight + " ,textSize=" + textSize);
        Log.d(TAG, "MarkUtil: markLeft=" + markLeft + " ,markBottom=" + markBottom);
    }

    /**
     * 保存打水印后的图片
     *
     * @param data
     * @param pictureFile
     */
    public void saveBitmapPhoto(Bitmap data, File pictureFile) {
        // The bitmap passed in is recycled in the finally block, even when writing fails, so the
        // caller must not draw or reuse it afterwards.
        Log.d(TAG, "saveBitmapPhoto: pictureFile=" + pictureFile);


        // A null file returns before the try block, so in this case the bitmap is not recycled and
        // stays usable.
        if (null == pictureFile) {
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so Android ignores the quality value of 90 here.
            data.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG, "saveBitmapPhoto: FileNotFoundException=" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "saveBitmapPhoto: IOException=" + e);
        } finally {
            data.recycle();
        }
    }

    /**
     * 获取本地日期
     *
     * @param context
     * @param dateTakenInMillis
     * @return
     */
    public String formatDateString(Context context, long dateTakenInMillis) {
        // Both formats follow the device locale and its 12/24-hour setting, so the string's layout
        // varies between devices; date and time are joined by one space.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(dateTakenInMillis);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    /**
     * 打水印主方法
     *
     * @param src   原图的位图
     * @param logoWater 需要添加的水印图
     * @return
     */
    public Bitmap addWatermark(Bitmap src, Bitmap logoWater) {
        Log.d(TAG, "addWatermark: ");
        // Only src is null-checked; logoWater must be non-null because its size is read straight
        // away.
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int ww = logoWater.getWidth();
        int wh = logoWater.getHeight();
        Log.d(TAG, "addWatermark: ww=" + ww + " ,wh=" + wh);
        Bitmap newb = null;
        try {
            // RGB_565 has no alpha channel, so any transparency in src is lost in the copy.
            newb = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);// 创建一个新的和SRC长度宽度一样的位图
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed allocation leaves newb null, and the method returns null without recycling
        // either input.
        if (newb == null) {
            return null;
        }
        Canvas cv = new Canvas(newb);
        // 在 0，0坐标开始画入src
        cv.drawBitmap(src, 0, 0, null);

        Paint timeBgPaint = new Paint();
        timeBgPaint.setColor(context.getResources().getColor(R.color.peep_item_color));
        timeBgPaint.setAntiAlias(true);
        timeBgPaint.setStyle(Paint.Style.FILL);
        // The band spans the full width from the top edge down to textBgHeight pixels.
        cv.drawRect(0, 0, w, textBgHeight, timeBgPaint);

        Paint timePaint = new Paint();
        timePaint.setColor(Color.WHITE);
        timePaint.setAntiAlias(true);
        timePaint.setTextSize(textSize);
        timePaint.setTypeface(Typeface.MONOSPACE);
        // The baseline sits 10 px below the band's midpoint; for example, a textBgHeight of 200
        // puts the text baseline at y = 110.
        cv.drawText(formatDateString(context, System.currentTimeMillis()), markLeft, textBgHeight / 2 + 10, timePaint);

        // 在src的左下角画入水印，按markLeft和markBottom偏移
        cv.drawBitmap(logoWater, markLeft, h - wh - markBottom, null);

        // 保存
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();
        // Both inputs are recycled here, so after a successful call only newb holds the stamped
        // pixels.
        src.recycle();

        // For example, with h = 1000, wh = 100 and markBottom = 36, the logo was drawn at y = 864,
        // leaving its bottom edge 36 px above the image's bottom.
        logoWater.recycle();

        Log.d(TAG, "addWatermark: newb.getWidth=" + newb.getWidth() + " ,newb.getHeight=" + newb.getHeight());
        return newb;
    }


}
