/*
 * Maps JournalUsersEntity objects to rows of one five-column SQLite table for greenDAO's
 * AbstractDao, which calls these hooks when it writes and reads rows. The Properties ordinals, the
 * column order in createTable, the 1-based bind indexes and the 0-based cursor offsets must all
 * stay in step. After an insert, updateKeyAfterInsert copies the row ID that SQLite assigned into
 * the entity.
 */
package com.dravalix.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "JOURNAL_USERS_ENTITY", in the shape greenDAO generates.
 */
public class JournalUsersEntityDao extends AbstractDao<JournalUsersEntity, Long> {

    public static final String TABLENAME = "JOURNAL_USERS_ENTITY";

    /**
     * Properties of entity JournalUsersEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the cursor position used by readEntity and is one less than the
         * bind index in bindValues; true marks Id as the primary key, which is stored in the _id
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property FollowUser = new Property(2, String.class, "followUser", false, "FOLLOW_USER");
        public final static Property FirstName = new Property(3, String.class, "firstName", false, "FIRST_NAME");
        public final static Property DraftsId = new Property(4, Long.class, "draftsId", false, "DRAFTS_ID");
    }

    /**
     * Built once on first use, then shared by all threads through per-thread copies.
     */
    private Query<JournalUsersEntity> journalEntity_VisibleUserQuery;

    public JournalUsersEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The table name is repeated literally here and in dropTable, so both must keep matching
        // TABLENAME.
        db.execSQL("CREATE TABLE " + constraint + "\"JOURNAL_USERS_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AVATAR\" TEXT," + // 1: avatar
                "\"FOLLOW_USER\" TEXT," + // 2: followUser
                "\"FIRST_NAME\" TEXT," + // 3: firstName
                "\"DRAFTS_ID\" INTEGER);"); // 4: draftsId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOURNAL_USERS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JournalUsersEntity entity) {
        // Clears values left by the previously bound entity, so a null field below stays NULL
        // instead of reusing an old value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so the key column gets NULL and SQLite assigns the next row
        // ID.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }
        String followUser = entity.getFollowUser();
        if (followUser != null) {
            stmt.bindString(3, followUser);
        }
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }
        Long draftsId = entity.getDraftsId();
        if (draftsId != null) {
            stmt.bindLong(5, draftsId);
        }
    }

    /**
     * Same bindings as the overload above, but for a raw Android statement; both overloads must
     * use the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JournalUsersEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }
        String followUser = entity.getFollowUser();
        if (followUser != null) {
            stmt.bindString(3, followUser);
        }
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }
        Long draftsId = entity.getDraftsId();
        if (draftsId != null) {
            stmt.bindLong(5, draftsId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which need not be column
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JournalUsersEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; each isNull check keeps SQL NULL as a Java null
        // rather than a number or text.
        return new JournalUsersEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // avatar
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // followUser
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // draftsId
        );
    }

    @Override
    public void readEntity(Cursor cursor, JournalUsersEntity entity, int offset) {
        // Refills an existing entity in place, with the same column order and NULL handling as
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFollowUser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDraftsId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(JournalUsersEntity entity, long rowId) {
        // Example: an entity inserted with a null id and stored as row 42 returns 42 from getId
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JournalUsersEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(JournalUsersEntity entity) {
        // Callers must pass a non-null entity; unlike getKey, there is no null check here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "visibleUser" to-many relationship of JournalEntity. */
    public List<JournalUsersEntity> _queryJournalEntity_VisibleUser(Long draftsId) {
        // The lock only guards building the shared query; running it happens outside the lock.
        synchronized (this) {
            if (journalEntity_VisibleUserQuery == null) {
                QueryBuilder<JournalUsersEntity> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0, which setParameter fills with the real
                // draftsId on each call.
                queryBuilder.where(Properties.DraftsId.eq(null));
                journalEntity_VisibleUserQuery = queryBuilder.build();
            }
        }
        // The thread-owned copy lets setParameter run without clashing with other threads.
        Query<JournalUsersEntity> query = journalEntity_VisibleUserQuery.forCurrentThread();
        query.setParameter(0, draftsId);
        return query.list();
    }
}
