/*
 * Tracks home-screen messages per message type and picks which one to show. Static registries map
 * type numbers to message and item factories. HomeMsgService walks the message factories and
 * writes HomeMsgItem rows through this singleton's DAO, and getShowHomeMsgItem returns the pending
 * item with the highest level. Each item keeps seven daily open and ignore counts as
 * comma-separated strings; openOrIngnoreHomeMsg rolls these counts and sets the level to default +
 * 2×opens − 3×ignores. The factory registries must be filled before a scan or a level fix, or
 * those steps see no factories.
 */
package com.alsatec.galleryvault.home.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.bean.homemsg.HomeMsgLevel;
import com.alsatec.galleryvault.dao.HomeMsgDBOpenHelper;
import com.alsatec.galleryvault.dao.HomeMsgDaoMaster;
import com.alsatec.galleryvault.dao.HomeMsgDaoSession;
import com.alsatec.galleryvault.dao.HomeMsgItemDao;
import com.alsatec.galleryvault.dao.HomeMsgLevelDao;
import com.alsatec.galleryvault.home.msg.news.NewsMsgFactory;
import com.alsatec.galleryvault.home.msg.vote.VoteMsgFactory;
import com.alsatec.galleryvault.media.AlbumLayoutFactory;
import com.alsatec.galleryvault.media.MediaLayoutFactory;
import com.alsatec.galleryvault.media.message.MediaMsgFactory;
import com.alsatec.galleryvault.peep.msg.PeepMsgFactory;
import com.alsatec.tools.home.IHomeItemFactory;
import com.alsatec.tools.home.IHomeMsgFactory;
import com.alsatec.tools.home.msg.HomeMsg;
import com.alsatec.tools.storage.StorageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HomeMsgTool {
    /**
     * Set by startScanHomeMsg and checked by HomeMsgService.
     */
    public static final String HOME_MSG_SCAN = "action.home.msg.scan";

    //系数用来计算优先级
    private static final int OPEN_FACTOR = 2;
    /**
     * An ignore weighs more than an open, so equal counts still lower the level: 3 opens and 3
     * ignores give +6 − 9 = −3.
     */
    private static final int IGNORE_FACTOR = 3;
    /**
     * Milliseconds per day, used to turn the current time into a whole day number since the epoch.
     */
    private static final int DAY_TIME = 24 * 60 * 60 * 1000;
    /**
     * Number of daily slots in each open/ignore count string.
     */
    private static final int DAY_COUNT = 7;

    /**
     * Created lazily by the synchronized getIns.
     */
    private static HomeMsgTool homeMsgTool;

    private HomeMsgItemDao homeMsgItemDao;
    private HomeMsgLevelDao homeMsgLevelDao;

    private HomeMsgTool(Context context) {

        // The database file lives in the app's private directory; if opening it fails, the
        // exception is only printed and both DAOs stay null.
        HomeMsgDBOpenHelper helper = new HomeMsgDBOpenHelper(context, StorageUtils.getPrivateAppDir() + "/homeMsg.db", null);
        try {

            HomeMsgDaoMaster daoMaster = new HomeMsgDaoMaster(helper.getWritableDb());
            HomeMsgDaoSession daoSession = daoMaster.newSession();
            homeMsgItemDao = daoSession.getHomeMsgItemDao();
            homeMsgLevelDao = daoSession.getHomeMsgLevelDao();
            // Needs homeMsgLevelDao, which is assigned on the line above.
            loadHomeMsgLevelFromDB();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first caller's context builds the database; later calls return the same instance
     * whatever context they pass.
     */
    public synchronized static HomeMsgTool getIns(Context context) {
        if (homeMsgTool == null) {
            homeMsgTool = new HomeMsgTool(context);
        }

        return homeMsgTool;
    }

    private static int computeHomeMsgLevel(HomeMsgItem item) {

        int openCount = 0;
        int ignoreCount = 0;

        int[] times = getHomeMsgItemOpenTime(item);
        for (int i = 0; i < times.length; i++) {
            openCount += times[i];
        }

        times = getHomeMsgItemIgnoreTime(item);
        for (int i = 0; i < times.length; i++) {
            ignoreCount += times[i];
        }

        // Example: default 80, opens summing to 3 and ignores summing to 2 give 80 + 6 − 6 = 80.
        return item.getDefautLevel() + openCount * OPEN_FACTOR - ignoreCount * IGNORE_FACTOR;

    }

    /**
     * Reads up to seven counts: a null or empty string gives all zeros, missing trailing entries
     * stay 0, extra entries are dropped, and a non-numeric entry throws NumberFormatException.
     */
    private static int[] getHomeMsgTimes(HomeMsgItem item, boolean isOpen) {
        String times = isOpen ? item.getOpenTime() : item.getIgnoreTime();

        if (TextUtils.isEmpty(times)) {
            times = "0,0,0,0,0,0,0";
        }

        String[] strTimes = times.split(",");

        int timesInt[] = new int[DAY_COUNT];
        Arrays.fill(timesInt, 0);

        for (int i = 0; i < strTimes.length && i < DAY_COUNT; i++) {

            timesInt[i] = Integer.valueOf(strTimes[i]);

        }

        return timesInt;
    }


    /**
     * Pads or truncates the counts to seven entries and stores them as a string such as
     * "1,2,0,0,0,0,0".
     */
    private static void setHomeMsgTimes(HomeMsgItem item, int[] times, boolean isOpen) {
        int timesToWrite[] = new int[DAY_COUNT];
        Arrays.fill(timesToWrite, 0);

        for (int i = 0; i < times.length && i < timesToWrite.length; i++) {
            timesToWrite[i] = times[i];

        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < DAY_COUNT; i++) {
            stringBuffer.append(timesToWrite[i]);
            if (i < DAY_COUNT - 1) {
                stringBuffer.append(",");
            }
        }

        if (isOpen) {
            item.setOpenTime(stringBuffer.toString());
        } else {
            item.setIgnoreTime(stringBuffer.toString());
        }
    }

    public static int[] getHomeMsgItemOpenTime(HomeMsgItem item) {
        return getHomeMsgTimes(item, true);
    }


    public static void setHomeMsgItemOpenTime(HomeMsgItem item, int[] times) {
        setHomeMsgTimes(item, times, true);
    }


    public static int[] getHomeMsgItemIgnoreTime(HomeMsgItem item) {
        return getHomeMsgTimes(item, false);
    }


    public static void setHomeMsgItemIgnoreTime(HomeMsgItem item, int[] times) {
        setHomeMsgTimes(item, times, false);
    }

    public static void fixHomeMsgItemLevel(HomeMsgItem item) {
        int msgType = item.getMsgType();

        // Null and 0 both count as unset, so a stored default of 0 is always replaced.
        if (item.getDefautLevel() == null || item.getDefautLevel() == 0) {

            IHomeMsgFactory factory = homeMsgFactotyMap.get(msgType);
            // 80 is used when no factory is registered for this type.
            item.setDefautLevel(factory == null ? 80 : factory.getDefaultHomeMsgLevel());

        }

        if (item.getLevel() == null || item.getLevel() == 0) {
            // The level starts at the default until open/ignore history recomputes it.
            item.setLevel(item.getDefautLevel());
        }

    }


    /**
     * Maps item type to layout factory; registering a type again replaces the earlier factory.
     */
    private static HashMap<Integer, IHomeItemFactory> homeItemFactotyMap = new HashMap<>();

    public static void registerAllHomeItemFactory() {
        registerHomeItemFactory(5, new MediaLayoutFactory());
        registerHomeItemFactory(11, new AlbumLayoutFactory());
    }


    public static void registerHomeItemFactory(int itemType, IHomeItemFactory factory) {
        homeItemFactotyMap.put(itemType, factory);
    }

    public static IHomeItemFactory getHomeItemFactoty(int itemType) {
        return homeItemFactotyMap.get(itemType);
    }

    /**
     * Read by getAllHomeMsgFactorys and fixHomeMsgItemLevel, so registerAllHomeMsgFactory has to
     * run before a scan for any type to be checked.
     */
    private static HashMap<Integer, IHomeMsgFactory> homeMsgFactotyMap = new HashMap<>();

    public static void registerAllHomeMsgFactory() {
        registerHomeMsgFactory(1007, new VoteMsgFactory());
        registerHomeMsgFactory(1011, new PeepMsgFactory());
        registerHomeMsgFactory(1003, new MediaMsgFactory());
        registerHomeMsgFactory(1012, new NewsMsgFactory());
    }

    public static void registerHomeMsgFactory(int msgType, IHomeMsgFactory factory) {
        homeMsgFactotyMap.put(msgType, factory);
    }

    public static IHomeMsgFactory getHomeMsgFactoty(int msgType) {
        return homeMsgFactotyMap.get(msgType);
    }

    public static List<IHomeMsgFactory> getAllHomeMsgFactorys() {
        List<IHomeMsgFactory> factories = new ArrayList<>();

        // The list follows HashMap iteration order, not registration order.
        for (Integer key : homeMsgFactotyMap.keySet()) {

            factories.add(homeMsgFactotyMap.get(key));
        }

        return factories;
    }

    public static void startScanHomeMsg(Context context) {
        Intent intent = new Intent(context, HomeMsgService.class);
        intent.setAction(HomeMsgTool.HOME_MSG_SCAN);
        context.startService(intent);
    }

    /**
     * Keeps the row and its history and only clears the pending flag, so getShowHomeMsgItem skips
     * it.
     */
    public static void removeHomeMsg(Context context, int msgType) {
        HomeMsgTool tool = HomeMsgTool.getIns(context.getApplicationContext());
        HomeMsgItem item = tool.getHomeMsgItem(msgType);

        if (item != null) {
            item.setHasHomeMsg(false);
            tool.updateHomeMsgItem(item);
        }
    }

    public static void openHomeMsg(Context context, HomeMsg homeMsg) {
        HomeMsgTool tool = HomeMsgTool.getIns(context.getApplicationContext());
        HomeMsgItem item = tool.getHomeMsgItem(homeMsg.getMsgType());

        tool.openOrIngnoreHomeMsg(item, true);

    }

    public static void ignoreHomeMsg(Context context, HomeMsg homeMsg) {

        HomeMsgTool tool = HomeMsgTool.getIns(context.getApplicationContext());
        HomeMsgItem item = tool.getHomeMsgItem(homeMsg.getMsgType());

        tool.openOrIngnoreHomeMsg(item, false);
    }


    /**
     * Static cache of per-type levels, filled from the database when the singleton is built and by
     * updateMsgLevels.
     */
    private static HashMap<Integer, HomeMsgLevel> defaultHomeMsgLevel = new HashMap<>();


    public void updateMsgLevels(List<HomeMsgLevel> levels) {
        if (!levels.isEmpty()) {
            for (HomeMsgLevel level : levels) {

                HomeMsgLevel oldLevel = defaultHomeMsgLevel.get(level.getMsgType());
                // Reusing the cached row id makes save update the existing row instead of adding a
                // second row for the same type.
                if (oldLevel != null && oldLevel.getId() != null) {
                    level.setId(oldLevel.getId());
                }

                defaultHomeMsgLevel.put(level.getMsgType(), level);

                homeMsgLevelDao.save(level);

            }
        }
    }

    public void loadHomeMsgLevelFromDB() {
        if (homeMsgLevelDao != null) {
            List<HomeMsgLevel> levels = homeMsgLevelDao.loadAll();

            // Walks backwards, so when several rows share a type, the one earliest in the loaded
            // list is what stays in the map.
            for (int i = levels.size() - 1; i >= 0; i--) {
                HomeMsgLevel level = levels.get(i);
                defaultHomeMsgLevel.put(level.getMsgType(), level);
            }
        }
    }


    public void openOrIngnoreHomeMsg(HomeMsgItem item, boolean isOpen) {
        // Whole days since the epoch; compared with lastModify to tell whether today already has
        // counts.
        int currentDayIndex = (int) (System.currentTimeMillis() / DAY_TIME);

        int[] openTimes = getHomeMsgItemOpenTime(item);
        int[] ignoreTimes = getHomeMsgItemIgnoreTime(item);

        // Slot 0 is the latest active day. On a new day each array moves one slot toward the end
        // and drops the oldest, so opens [2,1,0,0,0,0,0] plus an open become [1,2,1,0,0,0,0]. The
        // shift is one slot however many days have passed.
        if (item.getLastModify() == null || currentDayIndex != item.getLastModify()) {

            //如果上次修改的不是今天那么将所有的次数向后移动一天

            for (int i = openTimes.length - 1; i > 0; i--) {
                openTimes[i] = openTimes[i - 1];
            }
            openTimes[0] = isOpen ? 1 : 0;

            for (int i = ignoreTimes.length - 1; i > 0; i--) {
                ignoreTimes[i] = ignoreTimes[i - 1];
            }
            ignoreTimes[0] = isOpen ? 0 : 1;

            item.setLastModify(currentDayIndex);

        } else {

            //如果上次修改的就是今天, 则直接加一

            openTimes[0] += isOpen ? 1 : 0;
            ignoreTimes[0] += isOpen ? 0 : 1;

        }

        setHomeMsgItemOpenTime(item, openTimes);
        setHomeMsgItemIgnoreTime(item, ignoreTimes);
        // The level is recomputed only after both count strings are written, because
        // computeHomeMsgLevel reads them back from the item.
        item.setLevel(computeHomeMsgLevel(item));

        // Persists the new counts, lastModify and level together.
        homeMsgItemDao.save(item);
    }

    public HomeMsgItem getHomeMsgItem(int type) {
        // Returns null when no row exists for the type yet.
        return homeMsgItemDao.queryBuilder().where(HomeMsgItemDao.Properties.MsgType.eq(type)).unique();
    }

    public HomeMsgItem getShowHomeMsgItem() {

        List<HomeMsgItem> list = homeMsgItemDao.queryBuilder().
                where(HomeMsgItemDao.Properties.HasHomeMsg.eq(true)).
                orderDesc(HomeMsgItemDao.Properties.Level).
                list();

        // The highest-level pending item, or null when nothing is pending.
        return list.isEmpty() ? null : list.get(0);
    }

    public void updateHomeMsgItem(HomeMsgItem item) {
        Log.d("wxy", "updateHomeMsgItem" + item);
        // A row with the same key is overwritten rather than duplicated.
        homeMsgItemDao.insertOrReplace(item);
    }


}
