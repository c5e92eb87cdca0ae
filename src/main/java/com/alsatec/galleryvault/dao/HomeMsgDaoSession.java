/*
 * Builds one greenDAO session over a database, holding a DAO for home-message items and one for
 * message levels. Each DAO gets its own copy of the DaoConfig from the map, so its identity cache
 * belongs to this session.
 */
package com.alsatec.galleryvault.dao;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.bean.homemsg.HomeMsgLevel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class HomeMsgDaoSession extends AbstractDaoSession {

    private final DaoConfig homeMsgItemDaoConfig;
    private final DaoConfig homeMsgLevelDaoConfig;

    private final HomeMsgItemDao homeMsgItemDao;
    private final HomeMsgLevelDao homeMsgLevelDao;

    public HomeMsgDaoSession(Database db, IdentityScopeType type, Map<Class<? extends
            AbstractDao<?, ?>>, DaoConfig>
                                     daoConfigMap) {
        super(db);

        // The map must contain both DAO classes; a missing entry makes get return null and clone
        // throw.
        homeMsgItemDaoConfig = daoConfigMap.get(HomeMsgItemDao.class).clone();
        homeMsgItemDaoConfig.initIdentityScope(type);

        homeMsgLevelDaoConfig = daoConfigMap.get(HomeMsgLevelDao.class).clone();
        homeMsgLevelDaoConfig.initIdentityScope(type);


        homeMsgItemDao = new HomeMsgItemDao(homeMsgItemDaoConfig, this);
        homeMsgLevelDao = new HomeMsgLevelDao(homeMsgLevelDaoConfig, this);


        registerDao(HomeMsgItem.class, homeMsgItemDao);
        registerDao(HomeMsgLevel.class, homeMsgLevelDao);
    }

    /**
     * Empties both identity caches, so later loads read rows from the database again.
     */
    public void clear() {
        homeMsgItemDaoConfig.clearIdentityScope();
        homeMsgLevelDaoConfig.clearIdentityScope();
    }

    public HomeMsgItemDao getHomeMsgItemDao() {
        return homeMsgItemDao;
    }

    public HomeMsgLevelDao getHomeMsgLevelDao() {
        return homeMsgLevelDao;
    }

}
