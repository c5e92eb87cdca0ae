/*
 * Decides at most once a day whether to prompt about an app folder holding enough photos or
 * videos, then supplies that prompt's text, target screen and level changes. checkShouldShowMsg
 * gates on the last matched time in a private preferences file, lazily builds and sorts the static
 * mediaMsgs list, and counts MediaStore rows per entry until one reaches the threshold; that entry
 * becomes matchedMsg. The other public methods read or change matchedMsg, so they act on a message
 * only after a check has matched.
 */
package com.alsatec.galleryvault.media.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.media.Photo.AlbumPhotoActivity;
import com.alsatec.galleryvault.media.video.AlbumVideoActivity;
import com.pushtorefresh.storio.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.impl.DefaultStorIOContentResolver;
import com.pushtorefresh.storio.contentresolver.operations.get.PreparedGetNumberOfResults;
import com.pushtorefresh.storio.contentresolver.queries.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 工具类：检查各应用目录下的图片/视频数量，判断是否弹出提示消息
 */
public class MediaMsgUtil {
    /**
     * Computed in int as 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int before widening to
     * long.
     */
    public static final long TIME_OF_A_DAY = 24 * 3600 * 1000;    //1天的时间值
    /**
     * Also the media count any entry must reach in checkShouldShowMsg, photo or video alike, and
     * the value getMatchedMsgLevel returns when nothing has matched.
     */
    public static final int PHOTO_DEFAULT_LEVEL = 10;    //图片默认显示级别
    public static final int VIDEO_DEFAULT_LEVEL = 10;    //视频默认显示级别

    /**
     * Holds the millis of the last matched check; absent, it reads as 0, so a first check passes
     * the one-day gate.
     */
    public static final String KEY_MSG_TIME = "msg_time";
    /**
     * Each spKey starts with one of these; checkShouldShowMsg, resetMatchedMsgLevel and
     * buildEnterIntent treat a key containing PREFIX_PHOTO as images and any other key as video.
     */
    public static final String PREFIX_PHOTO = "photo_";    //图片前缀
    public static final String PREFIX_VIDEO = "video_";    //视频前缀

    /**
     * Appended to a prefix in checkMsgsInit to form spKey, which is both the preference key of the
     * entry's level and its media type marker.
     */
    public static final String KEY_FACEBOOK = "facebook";  //facebook Key
    public static final String KEY_MESSENGER = "messenger";    //facebook Messenger
    public static final String KEY_WHATSAPP = "whatsapp";      //WhatsApp  Key
    public static final String KEY_WECHAT = "wechat";          //微信  Key

    public static final String PACK_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACK_NAME_MESSENGER = "com.facebook.orca";
    public static final String PACK_NAME_WHATSAPP = "com.whatsapp";
    public static final String PACK_NAME_WECHAT = "com.tencent.mm";

    /**
     * Folder fragments matched anywhere in the MediaStore DATA path through LIKE '%fragment%', so
     * they need not be absolute paths.
     */
    public static final String PHOTO_PATH_FACEBOOK = "DCIM/Facebook/";
    public static final String PHOTO_PATH_MESSENGER = "Pictures/Messenger";
    public static final String PHOTO_PATH_WHATSAPP = "WhatsApp/Media/WhatsApp Images/";
    public static final String PHOTO_PATH_WECHAT = "tencent/MicroMsg";

    public static final String VIDEO_PATH_FACEBOOK = "";
    public static final String VIDEO_PATH_MESSENGER = "";
    public static final String VIDEO_PATH_WHATSAPP = "WhatsApp/Media/WhatsApp Video/";
    public static final String VIDEO_PATH_WECHAT = "tencent/MicroMsg";

    /**
     * Built lazily by checkMsgsInit and kept sorted by level, highest first; that order decides
     * which entry a check queries first. Set to null by release.
     */
    public static ArrayList<MediaMsg> mediaMsgs;   //消息集合
    public static MediaMsg matchedMsg; //匹配到的消息


    /**
     * 校验是否需要加载提示信息
     *
     * @return true  加载
     * false 不加载
     */
    public static boolean checkShouldShowMsg(Context context) {
        //1. 判断menu是否能显示： 当前时间和记录时间相差一天
        long time = getSpMsgTime(context);
        long currentTime = System.currentTimeMillis();
        // A saved time less than a day ago blocks the check: saved at 1,000 and now 86,400,999
        // gives 86,399,999 < 86,400,000, so false. A saved time later than now gives a negative
        // difference and also returns false.
        if (currentTime - time < TIME_OF_A_DAY) {
            return false;
        }

        checkMsgsInit(context);

        //2. 统计MediaStore中各应用目录下的媒体数量
        StorIOContentResolver contentResolver = DefaultStorIOContentResolver.builder()
                .contentResolver(context.getContentResolver())
                .build();

        for (MediaMsg mediaMsg : mediaMsgs) {
            // A negative level, stored by resetMatchedMsgLevel with neverShow or reached by
            // repeated decrements, excludes the entry without querying it.
            if (mediaMsg.level < 0) {
                continue;
            }

            Uri uri;
            String where;
            if (mediaMsg.spKey.contains(PREFIX_PHOTO)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                where = MediaStore.Images.Media.DATA + " LIKE'%" + mediaMsg.appDir + "%'";
            } else {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                where = MediaStore.Video.Media.DATA + " LIKE'%" + mediaMsg.appDir + "%'";
            }

            Query mediaQuery = Query.builder().uri(uri).where(where).build();
            PreparedGetNumberOfResults numberOfResults = contentResolver.get()
                    .numberOfResults()
                    .withQuery(mediaQuery)
                    .prepare();
            Integer count = numberOfResults.executeAsBlocking();

            // The threshold is the fixed count of 10, not the entry's own level, which here only
            // excludes and orders entries: 9 files fail and 10 succeed. Entries after the first
            // match are not queried.
            if (count >= PHOTO_DEFAULT_LEVEL) {
                matchedMsg = mediaMsg;
                //保存当前时间到Sp
                saveMsgTimeToSp(context, System.currentTimeMillis());
                return true;
            }

        }

        return false;
    }

    /**
     * Builds the entries only when the list is null or empty, so levels are read from preferences
     * once per build and later changes live in memory until release.
     */
    private static void checkMsgsInit(Context context) {
        //初始化检查数据集合
        if (mediaMsgs == null || mediaMsgs.isEmpty()) {
            // The three arrays are index-aligned, six entries each; the loop runs over
            // appDirs.length, so a shorter spKeys or pkgNames array would throw
            // ArrayIndexOutOfBoundsException.
            String[] appDirs = {PHOTO_PATH_FACEBOOK, PHOTO_PATH_WHATSAPP, PHOTO_PATH_MESSENGER, PHOTO_PATH_WECHAT, VIDEO_PATH_WHATSAPP, VIDEO_PATH_WECHAT};
            String[] spKeys = {PREFIX_PHOTO + KEY_FACEBOOK, PREFIX_PHOTO + KEY_WHATSAPP, PREFIX_PHOTO + KEY_MESSENGER, PREFIX_PHOTO + KEY_WECHAT, PREFIX_VIDEO + KEY_WHATSAPP, PREFIX_VIDEO + KEY_WECHAT};
            String[] pkgNames = {PACK_NAME_FACEBOOK, PACK_NAME_WHATSAPP, PACK_NAME_MESSENGER, PACK_NAME_WECHAT, PACK_NAME_WHATSAPP, PACK_NAME_WECHAT};
            mediaMsgs = new ArrayList<>();
            for (int i = 0; i < appDirs.length; i++) {
                MediaMsg mediaMsg = new MediaMsg();
                mediaMsg.appDir = appDirs[i];
                mediaMsg.spKey = spKeys[i];
                mediaMsg.pkgName = pkgNames[i];

                mediaMsg.level = getSpMsgLevel(context, spKeys[i]);
                mediaMsgs.add(mediaMsg);
            }
        }
        sortMsgOrder();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("media_prefs", Context.MODE_PRIVATE);
    }

    /**
     * 记录显示时间
     *
     * @param context
     * @param time
     */
    public static void saveMsgTimeToSp(Context context, long time) {
        getSharedPreferences(context).edit().
                putLong(KEY_MSG_TIME, time).
                apply();
    }

    public static long getSpMsgTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_MSG_TIME, 0);
    }

    /**
     * 重置level
     *
     * @param context
     * @param neverShow
     */
    public static void resetMatchedMsgLevel(Context context, boolean neverShow) {
        // Does nothing when nothing has matched. The level is changed in memory and stored.
        if (MediaMsgUtil.matchedMsg != null) {
            // A kept message gets 5, below the default 10, so it sorts after untouched entries; -1
            // makes checkShouldShowMsg skip it while it stays negative, and the stored value is
            // reloaded on rebuild.
            int level = 5;
            if (neverShow) {
                //选择不再显示
                level = -1;
            } else if (MediaMsgUtil.matchedMsg.spKey.contains(PREFIX_PHOTO)) {
                //图片消息
                level = 5;
            } else {
                //视频消息
                level = 5;
            }
            // The cached object must change too, because the list is only rebuilt from preferences
            // after release.
            MediaMsgUtil.matchedMsg.level = level;
            saveMsgLevelToSp(context, MediaMsgUtil.matchedMsg.spKey, level);
        }
    }

    public static int getMatchedMsgLevel() {
        return matchedMsg == null? PHOTO_DEFAULT_LEVEL : matchedMsg.level;
    }

    public static void updateMatchedMsgLevel(Context context, boolean isSelect) {
        //根据是否选择调整级别
        if (MediaMsgUtil.matchedMsg != null){
            // Each call moves the level by one with no bound: from 10, eleven unselected calls
            // reach -1, and the entry is then skipped by checkShouldShowMsg.
            MediaMsgUtil.matchedMsg.level += isSelect? 1 : -1;
            saveMsgLevelToSp(context, MediaMsgUtil.matchedMsg.spKey, MediaMsgUtil.matchedMsg.level);
        }
    }

    /**
     * 保存显示级别到Sp
     *
     * @param context
     * @param key
     * @param level   级别
     */
    public static void saveMsgLevelToSp(Context context, String key, int level) {
        getSharedPreferences(context).edit().
                putInt(key, level).
                commit();
    }

    public static int getSpMsgLevel(Context context, String key) {
        int defaultValue = VIDEO_DEFAULT_LEVEL;
        if (key != null && key.contains(PREFIX_VIDEO)) {    //前缀为视频
            defaultValue = VIDEO_DEFAULT_LEVEL;
        }
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static String getMsgContent(Context context) {
        if (matchedMsg == null) {
            return "";
        }

        String mediaType = "";
        // These tests look for the bare words without the underscore; a key containing neither
        // leaves mediaType empty.
        if (matchedMsg.spKey.contains("photo")) {
            mediaType = context.getString(R.string.photo_message_content);
        } else if (matchedMsg.spKey.contains("video")) {
            mediaType = context.getString(R.string.video_message_content);
        }

        String appName = getAppName(context, matchedMsg);
        return String.format(context.getString(R.string.media_msg_content), appName, mediaType);
    }

    public static String getAppName(Context context, MediaMsg mediaMsg) {
        if (mediaMsg == null) {
            return "";
        }

        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = mediaMsg.pkgName;

            // NameNotFoundException, for an app that is not installed, is logged and leaves
            // appName empty.
            ApplicationInfo packInfo = packageManager.getApplicationInfo(packageName, 0);
            appName = packageManager.getApplicationLabel(packInfo).toString();

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("xxx", "getAppName error: " + e.getMessage());
            e.printStackTrace();
        }

        return appName;
    }

    public static Intent buildEnterIntent(Context context) {
        Intent intent = new Intent();

        if (matchedMsg != null) {
            if (matchedMsg.spKey.contains(PREFIX_PHOTO)) {
                intent.setClass(context, AlbumPhotoActivity.class);
            } else {
                intent.setClass(context, AlbumVideoActivity.class);
            }
            intent.putExtra("album_path", matchedMsg.appDir);
        }

        return intent;
    }

    public static void sortMsgOrder() {
        if (mediaMsgs == null || mediaMsgs.isEmpty()) {
            return;
        }
        Collections.sort(mediaMsgs, new Comparator<MediaMsg>() {
            @Override
            public int compare(MediaMsg msg1, MediaMsg msg2) {
                // Orders by level descending: levels 5, 10, -1 sort to 10, 5, -1. Collections.sort
                // is stable, so equal levels keep their order from checkMsgsInit.
                return msg1.level < msg2.level? 1 : msg1.level == msg2.level? 0 : -1;
            }
        });

        for (MediaMsg msg : mediaMsgs) {
            Log.d("xxx", "sortMsgOrder: " + msg);
        }
    }

    /**
     * Leaves matchedMsg untouched; the next check rebuilds the list with levels read back from
     * preferences.
     */
    public static void release() {
        if (mediaMsgs != null) {
            mediaMsgs.clear();
            mediaMsgs = null;
        }
    }
}
