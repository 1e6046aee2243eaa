/*
 * The stored shape of a journal draft. greenDAO maps each field to a column of JOURNAL_ENTITY, and
 * StringConverter keeps the material list in one text column. visibleUser is loaded lazily from
 * the JournalUsersEntity rows whose draftsId equals this id. The DAO calls __setDaoSession when it
 * attaches an entity, and getVisibleUser needs that session, so an entity built with new and never
 * saved cannot resolve its users.
 */
package com.dravalix.common.db;

import com.dravalix.common.utils.StringConverter;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.List;

/**
 * A journal draft kept on the device; visibleUser are the friends it is shown to.
 */
@Entity
public class JournalEntity {
    /**
     * Null until inserted. A null id lets SQLite's AUTOINCREMENT choose the key, and the DAO then
     * writes the new row id back here.
     */
    @Id(autoincrement = true)
    private Long id;
    private String logText;
    private String logReleasePosition;
    /**
     * StringConverter turns the list into one TEXT column and back; a null list is stored as NULL.
     */
    @Convert(converter = StringConverter.class, columnType = String.class)
    private List<String> material;//本地文件路径
    /**
     * Primitive fields map to NOT NULL columns, so an unset value is saved as 0 rather than NULL.
     */
    private int logAuth;
    private long createTime;
    private int mmsi;
    private String shipName;
    private String port;
    private String logType;
    private double latitude;
    private double longitude;

    /**
     * Joins on JournalUsersEntity.draftsId equal to this entity's id.
     */
    @ToMany(referencedJoinProperty = "draftsId")
    private List<JournalUsersEntity> visibleUser;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public JournalEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogText() {
        return logText;
    }

    public void setLogText(String logText) {
        this.logText = logText;
    }

    public String getLogReleasePosition() {
        return logReleasePosition;
    }

    public void setLogReleasePosition(String logReleasePosition) {
        this.logReleasePosition = logReleasePosition;
    }

    public List<String> getMaterial() {
        return material;
    }

    public void setMaterial(List<String> material) {
        this.material = material;
    }

    public int getLogAuth() {
        return logAuth;
    }

    public void setLogAuth(int logAuth) {
        this.logAuth = logAuth;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMmsi() {
        return mmsi;
    }

    public void setMmsi(int mmsi) {
        this.mmsi = mmsi;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<JournalUsersEntity> getVisibleUser() {
        // Once loaded, the list is kept, so users added to the table later do not appear in it.
        if (visibleUser == null) {
            if (daoSession == null) {
                // Thrown for entities that no session has attached, such as one built with new and
                // never inserted.
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. If two threads race, the first assignment wins and
            // the other result is dropped, so every caller gets the same list.
            List<JournalUsersEntity> visibleUserNew = daoSession.getJournalUsersEntityDao()._queryJournalEntity_VisibleUser(id);
            synchronized (this) {
                if (visibleUser == null) {
                    visibleUser = visibleUserNew;
                }
            }
        }
        return visibleUser;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
