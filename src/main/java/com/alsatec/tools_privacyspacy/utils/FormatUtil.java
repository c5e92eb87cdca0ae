/*
 * Turns a millisecond timestamp into the device's short date plus time text, and a byte count into
 * a size string with a binary unit.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class FormatUtil {
    public static final int SIZE_FORMAT_KB = 1024;
    public static final int SIZE_FORMAT_MB = 1024 * 1024;
    public static final int SIZE_FORMAT_GB = 1024 * 1024 * 1024;

    public static String formatDateString(Context context, long dateTime) {
        // Both formats follow the context's locale, and the time format also follows the user's
        // 12/24-hour setting.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(dateTime);
        return dateFormat.format(date) + " "
                + timeFormat.format(date);
    }

    public static String formatFileSizeString(Context context, long size) {
        double tmpSize;
        String formatString;
        // Units step at powers of 1024: 1023 gives 1023B, 1536 gives 1.5KB, and any negative size
        // stays in bytes.
        if (size < SIZE_FORMAT_KB) {
            tmpSize = size;
            formatString = "B";
        } else if (size < SIZE_FORMAT_MB) {
            tmpSize = size * 1.0 / SIZE_FORMAT_KB;
            formatString = "KB";
        } else if (size < SIZE_FORMAT_GB) {
            tmpSize = size * 1.0 / SIZE_FORMAT_MB;
            formatString = "MB";
        } else {
            tmpSize = size * 1.0 / SIZE_FORMAT_GB;
            formatString = "GB";
        }
        // The pattern keeps at most one decimal, drops a trailing zero and rounds half-even. So
        // 1048575 bytes is 1023.999KB and prints as 1024KB.
        DecimalFormat dcformat = new DecimalFormat("0.#");
        return dcformat.format(tmpSize) + formatString;
    }

}
