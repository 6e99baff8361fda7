package com.fenvaro.video.mediadiscoverer.data.db;

import java.util.List;

import app.folder.dao.FolderDao;
import app.folder.dao.FolderDaoImpl;
import lib.shared.media.data.room.schema.dao.PrivateVideoDao;
import app.folder.dao.PrivateVideoDaoImpl;
import lib.shared.media.data.room.schema.dao.VideoDao;
import app.folder.dao.VideoDaoImpl;

/**
 * Each DAO is created lazily once: the volatile field is checked again under the instance lock so
 * concurrent callers share one instance.
 */
public final class MediaDatabase_Impl extends MediaDatabase {
  public volatile FolderDao _folderDao;

  public volatile VideoDao _videoDao;

  public volatile PrivateVideoDao _privateDao;

  // accessors for the open-helper delegate
  public static List getCreateCallbacks(MediaDatabase_Impl impl) {
    return impl.h;
  }

  public static List getOpenCallbacks(MediaDatabase_Impl impl) {
    return impl.h;
  }

  @Override
  public FolderDao getFolderDao() {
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

  /**
   * Stores the handle and returns it, so a caller can assign and use it in one expression.
   */
  public static d.y.a.b_2 setDatabase(MediaDatabase_Impl impl, d.y.a.b_2 database) {
    impl.a_5 = database;
    return database;
  }
}
