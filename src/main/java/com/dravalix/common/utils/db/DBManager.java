/*
 * Opens the greenDAO database seaweed.db once per process and keeps its DaoSession in a static
 * field. getInstance must be called with a Context before getDaoSession, which otherwise returns
 * null. The constructor opens a writable database through DevOpenHelper.
 */
package com.dravalix.common.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravalix.common.db.DaoMaster;
import com.dravalix.common.db.DaoSession;

public class DBManager {

    private final static String DB_NAME = "seaweed.db";

    private volatile static DBManager singleton;

    private DaoMaster.DevOpenHelper mDevOpenHelper;

    private static DaoSession mDaoSession;
    private Context context;

    private DBManager(Context context) {
        this.context = context;
        this.mDevOpenHelper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        SQLiteDatabase db = mDevOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        mDaoSession = daoMaster.newSession();
    }

    public static DBManager getInstance(Context context) {
        // Double-checked locking: the volatile field lets later callers skip the lock. Only the
        // Context from the first call is ever used.
        if (singleton == null) {
            synchronized (DBManager.class) {
                if (singleton == null) {
                    singleton = new DBManager(context);
                }
            }

        }
        return singleton;
    }


    public static DaoSession getDaoSession() {
        return mDaoSession;
    }

}
