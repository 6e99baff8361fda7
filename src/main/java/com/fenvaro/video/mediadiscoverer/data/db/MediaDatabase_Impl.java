/*
 * Wires MediaDatabase to its SQLite open helper and its DAO implementations. createOpenHelper
 * passes schema version 3 and two hash strings to a RoomOpenHelper around VideoDatabaseDelegate.
 * The invalidation tracker watches the folder, video and private tables. Each DAO getter creates
 * its implementation once per database instance, on first use. The static helpers give the
 * delegate access to the callback list, the tracker setup and the mDatabase field.
 */
package com.fenvaro.video.mediadiscoverer.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.List;

import video.database.schema.VideoDatabaseDelegate;

import app.folder.dao.FolderDao;
import app.folder.dao.FolderDaoImpl;
import lib.shared.media.data.room.schema.dao.PrivateVideoDao;
import app.folder.dao.PrivateVideoDaoImpl;
import lib.shared.media.data.room.schema.dao.VideoDao;
import app.folder.dao.VideoDaoImpl;

public final class MediaDatabase_Impl extends MediaDatabase {
  public volatile FolderDao _folderDao;

  public volatile VideoDao _videoDao;

  public volatile PrivateVideoDao _privateDao;

  @NonNull
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    RoomOpenHelper openCallback = new RoomOpenHelper(config, new VideoDatabaseDelegate(this, 3), "7a29b6da687356e263507fed62c8a997", "339b971b856cf549f001694b87abbedc");
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(openCallback).build());
  }

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "folder", "video", "private");
  }

  @Override
  public void clearAllTables() {
    assertNotMainThread();
    SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      // Foreign key checks are deferred until commit, so the three deletes can run in any order.
      db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      db.execSQL("DELETE FROM `video`");
      db.execSQL("DELETE FROM `folder`");
      db.execSQL("DELETE FROM `private`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
      // A FULL checkpoint writes the WAL contents back into the main file before VACUUM compacts
      // it.
      db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!db.inTransaction()) {
        db.execSQL("VACUUM");
      }
    }
  }

  // accessors for the open-helper delegate
  public static List getCreateCallbacks(MediaDatabase_Impl impl) {
    // This and getOpenCallbacks both return the same mCallbacks list, so create and open callbacks
    // come from one registration list.
    return impl.mCallbacks;
  }

  public static List getOpenCallbacks(MediaDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static void initInvalidationTracker(MediaDatabase_Impl impl, SupportSQLiteDatabase database) {
    impl.internalInitInvalidationTracker(database);
  }

  @Override
  public FolderDao getFolderDao() {
    // Double-checked creation: the volatile field is read without the lock, and locking on this
    // database means two racing threads end up with one FolderDaoImpl; the other two getters
    // follow the same pattern.
    if (_folderDao != null) {
      return _folderDao;
    } else {
      synchronized(this) {
        if(_folderDao == null) {
          _folderDao = new FolderDaoImpl(this);
        }
        return _folderDao;
      }
    }
  }

  @Override
  public VideoDao getVideoDao() {
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDaoImpl(this);
        }
        return _videoDao;
      }
    }
  }

  @Override
  public PrivateVideoDao getPrivateDao() {
    if (_privateDao != null) {
      return _privateDao;
    } else {
      synchronized(this) {
        if(_privateDao == null) {
          _privateDao = new PrivateVideoDaoImpl(this);
        }
        return _privateDao;
      }
    }
  }

  public static SupportSQLiteDatabase setDatabase(MediaDatabase_Impl impl, SupportSQLiteDatabase database) {
    // Stores the opened connection in the base class's mDatabase field and returns it unchanged.
    impl.mDatabase = database;
    return database;
  }
}
