/*
 * Holds the two journal DAOs for one session. Each DAO is built from its own copy of the master's
 * config, so the identity scope chosen here does not affect other sessions. registerDao maps each
 * entity class to its DAO, so the base session's generic methods can route an entity to the right
 * table.
 */
package com.dravalix.common.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig journalEntityDaoConfig;
    private final DaoConfig journalUsersEntityDaoConfig;

    private final JournalEntityDao journalEntityDao;
    private final JournalUsersEntityDao journalUsersEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for JournalEntityDao, or get returns null and clone throws;
        // DaoMaster's constructor registers it.
        journalEntityDaoConfig = daoConfigMap.get(JournalEntityDao.class).clone();
        journalEntityDaoConfig.initIdentityScope(type);

        journalUsersEntityDaoConfig = daoConfigMap.get(JournalUsersEntityDao.class).clone();
        journalUsersEntityDaoConfig.initIdentityScope(type);

        // Each DAO gets this session so that entities it attaches can resolve relations through
        // it.
        journalEntityDao = new JournalEntityDao(journalEntityDaoConfig, this);
        journalUsersEntityDao = new JournalUsersEntityDao(journalUsersEntityDaoConfig, this);

        // Lets the base session's insert, update and load calls find the DAO from an entity's
        // class.
        registerDao(JournalEntity.class, journalEntityDao);
        registerDao(JournalUsersEntity.class, journalUsersEntityDao);
    }

    public JournalEntityDao getJournalEntityDao() {
        return journalEntityDao;
    }

    public JournalUsersEntityDao getJournalUsersEntityDao() {
        return journalUsersEntityDao;
    }
}
