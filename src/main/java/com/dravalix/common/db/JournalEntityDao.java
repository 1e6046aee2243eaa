/*
 * Converts JournalEntity objects to and from rows of JOURNAL_ENTITY for greenDAO. createTable and
 * dropTable manage the table, the two bindValues methods write fields into insert and update
 * statements, and the readEntity methods read them back from a cursor. Column positions must agree
 * everywhere: Properties ordinals, the CREATE TABLE column order, bind indexes one above each
 * ordinal, and cursor offsets equal to each ordinal. materialConverter turns the material list
 * into one text value and back, and attachEntity gives the session to entities so their relations
 * can load.
 */
package com.dravalix.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravalix.common.utils.StringConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "JOURNAL_ENTITY", in the shape greenDAO generates.
 */
public class JournalEntityDao extends AbstractDao<JournalEntity, Long> {

    public static final String TABLENAME = "JOURNAL_ENTITY";

    /**
     * Properties of entity JournalEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal is the column's index within the entity's cursor columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LogText = new Property(1, String.class, "logText", false, "LOG_TEXT");
        public final static Property LogReleasePosition = new Property(2, String.class, "logReleasePosition", false, "LOG_RELEASE_POSITION");
        /**
         * Typed String here because the column holds the converter's text, not the List field.
         */
        public final static Property Material = new Property(3, String.class, "material", false, "MATERIAL");
        public final static Property LogAuth = new Property(4, int.class, "logAuth", false, "LOG_AUTH");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Mmsi = new Property(6, int.class, "mmsi", false, "MMSI");
        public final static Property ShipName = new Property(7, String.class, "shipName", false, "SHIP_NAME");
        public final static Property Port = new Property(8, String.class, "port", false, "PORT");
        public final static Property LogType = new Property(9, String.class, "logType", false, "LOG_TYPE");
        public final static Property Latitude = new Property(10, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(11, double.class, "longitude", false, "LONGITUDE");
    }

    /**
     * One converter instance per DAO, shared by every bind and read below.
     */
    private final StringConverter materialConverter = new StringConverter();
    /**
     * Kept so attachEntity can hand it to entities; the base class also receives it in the
     * constructor.
     */
    private DaoSession daoSession;

    public JournalEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is, so a changed column list
        // would not be applied to it.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"JOURNAL_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOG_TEXT\" TEXT," + // 1: logText
                "\"LOG_RELEASE_POSITION\" TEXT," + // 2: logReleasePosition
                "\"MATERIAL\" TEXT," + // 3: material
                "\"LOG_AUTH\" INTEGER NOT NULL ," + // 4: logAuth
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 5: createTime
                "\"MMSI\" INTEGER NOT NULL ," + // 6: mmsi
                "\"SHIP_NAME\" TEXT," + // 7: shipName
                "\"PORT\" TEXT," + // 8: port
                "\"LOG_TYPE\" TEXT," + // 9: logType
                "\"LATITUDE\" REAL NOT NULL ," + // 10: latitude
                "\"LONGITUDE\" REAL NOT NULL );"); // 11: longitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOURNAL_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JournalEntity entity) {
        // Fields skipped below because they are null stay unbound, which SQLite treats as NULL.
        // Without clearBindings, a reused statement would keep the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so the AUTOINCREMENT key assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String logText = entity.getLogText();
        if (logText != null) {
            stmt.bindString(2, logText);
        }
        String logReleasePosition = entity.getLogReleasePosition();
        if (logReleasePosition != null) {
            stmt.bindString(3, logReleasePosition);
        }
        List<String> material = entity.getMaterial();
        // The converter runs only for a non-null list; a null list stays NULL.
        if (material != null) {
            stmt.bindString(4, materialConverter.convertToDatabaseValue(material));
        }
        // Primitive fields are bound on every call, because their columns are NOT NULL.
        stmt.bindLong(5, entity.getLogAuth());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getMmsi());
        String shipName = entity.getShipName();
        if (shipName != null) {
            stmt.bindString(8, shipName);
        }
        String port = entity.getPort();
        if (port != null) {
            stmt.bindString(9, port);
        }
        String logType = entity.getLogType();
        if (logType != null) {
            stmt.bindString(10, logType);
        }
        stmt.bindDouble(11, entity.getLatitude());
        stmt.bindDouble(12, entity.getLongitude());
    }

    /**
     * The same bindings for a platform SQLiteStatement; both bindValues methods must be edited
     * together, or inserts will differ depending on which statement type greenDAO uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, JournalEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String logText = entity.getLogText();
        if (logText != null) {
            stmt.bindString(2, logText);
        }
        String logReleasePosition = entity.getLogReleasePosition();
        if (logReleasePosition != null) {
            stmt.bindString(3, logReleasePosition);
        }
        List<String> material = entity.getMaterial();
        if (material != null) {
            stmt.bindString(4, materialConverter.convertToDatabaseValue(material));
        }
        stmt.bindLong(5, entity.getLogAuth());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getMmsi());
        String shipName = entity.getShipName();
        if (shipName != null) {
            stmt.bindString(8, shipName);
        }
        String port = entity.getPort();
        if (port != null) {
            stmt.bindString(9, port);
        }
        String logType = entity.getLogType();
        if (logType != null) {
            stmt.bindString(10, logType);
        }
        stmt.bindDouble(11, entity.getLatitude());
        stmt.bindDouble(12, entity.getLongitude());
    }

    @Override
    protected final void attachEntity(JournalEntity entity) {
        super.attachEntity(entity);
        // Gives the entity the session that getVisibleUser needs; the base attach handles the
        // identity scope first.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, at offset + 0, in the same layout
        // readEntity uses.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JournalEntity readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and lets the three-argument overload fill every field, so the
        // column mapping exists in one place.
        JournalEntity entity = new JournalEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JournalEntity entity, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query. Each
        // field reads offset plus its ordinal, so with offset 3 LONGITUDE is read from column 14.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLogText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLogReleasePosition(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL column gives a null list without calling the converter.
        entity.setMaterial(cursor.isNull(offset + 3) ? null : materialConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        // NOT NULL columns are read without isNull checks.
        entity.setLogAuth(cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setMmsi(cursor.getInt(offset + 6));
        entity.setShipName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPort(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLogType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLatitude(cursor.getDouble(offset + 10));
        entity.setLongitude(cursor.getDouble(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(JournalEntity entity, long rowId) {
        // Writes the SQLite row id back into the entity: an insert that yields row id 7 leaves
        // getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JournalEntity entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(JournalEntity entity) {
        // Unlike getKey, this does not check the entity, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update rows of this entity in place by key.
        return true;
    }
}
