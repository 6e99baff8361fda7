package com.fenvaro.video.mediadiscoverer.data.db;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import d.p.r;
import d.w.g_2;
import d.w.h_2;
import d.w.i_2;
import d.w.j_2;
import d.w.m;
import d.w.o;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import video.database.schema.VideoDatabaseDelegate;
import app.folder.dao.FolderDao;
import lib.shared.media.data.room.schema.dao.PrivateVideoDao;
import lib.shared.media.data.room.schema.dao.VideoDao;

/**
 * Single database "co_media", assembled step by step here; callers go through getInstance.
 */
public abstract class MediaDatabase extends i_2 {
    public static MediaDatabase instance;
    public abstract VideoDao getVideoDao();

    public abstract FolderDao getFolderDao();

    public abstract PrivateVideoDao getPrivateDao();

    /**
     * Posted true only when the database file already existed at the first getInstance; nothing
     * here posts false.
     */
    public final r<Boolean> databaseExists = new r<>();

    public static MediaDatabase buildDatabase(Context context) {
        if ("co_media".trim().length() == 0) {
            throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
        }
        i_2.a<MediaDatabase> builder = new i_2.a<>(context, MediaDatabase.class, "co_media");
        i_2.b_2 callback = new i_2.b_2() {};
        if (builder.d_5 == null) {
            builder.d_5 = new ArrayList<>();
        }
        builder.d_5.add(callback);
        // Starts true and is cleared below when the resolved journal mode is not write-ahead
        // logging.
        boolean writeAheadLogging = true;
        // These migrations lead from version 1 to 3, matching the version 3 the delegate is
        // created with; a new version needs both changed together.
        builder.a(MIGRATION_1_2);
        builder.a(MIGRATION_2_3);
        if (builder.c == null) {
            throw new IllegalArgumentException("Cannot provide null context for the database.");
        }
        if (builder.a == null) {
            throw new IllegalArgumentException("Must provide an abstract class that extends RoomDatabase");
        }
        // both executors fall back to each other, or to the shared IO executor
        if (builder.e == null && builder.f == null) {
            builder.e = builder.f = d.c.a.a.a.d_5;
        } else {
            Executor configuredQueryExecutor = builder.e;
            if (configuredQueryExecutor != null && builder.f == null) {
                builder.f = configuredQueryExecutor;
            } else if (builder.e == null) {
                Executor configuredTransactionExecutor = builder.f;
                if (configuredTransactionExecutor != null) {
                    builder.e = configuredTransactionExecutor;
                }
            }
        }
        if (builder.g == null) {
            builder.g = new d.y.a.f.d_2();
        }
        Context builderContext = builder.c;
        String name = builder.b;
        d.y.a.c_2.c_3 factory = builder.g;
        i_2.d_2 migrationContainer = builder.j;
        ArrayList callbacks = builder.d_5;
        i_2.c_2 journalMode = builder.h;
        // automatic journal mode uses write-ahead logging unless the device is low on RAM
        if (journalMode == i_2.c_2.AUTOMATIC) {
            ActivityManager activityManager = (ActivityManager) builderContext.getSystemService("activity");
            // isLowRamDevice exists from API 19 only, so earlier devices get write-ahead logging
            // whenever ActivityManager is available.
            if (activityManager != null && (Build.VERSION.SDK_INT >= 19 ? !activityManager.isLowRamDevice() : true)) {
                journalMode = i_2.c_2.WRITE_AHEAD_LOGGING;
            } else {
                journalMode = i_2.c_2.TRUNCATE;
            }
        }
        Executor queryExecutor = builder.e;
        Executor transactionExecutor = builder.f;
        boolean requireMigration = builder.i;
        d.w.a configuration = new d.w.a(builderContext, name, factory, migrationContainer, callbacks, false, journalMode,
                queryExecutor, transactionExecutor, false, requireMigration, false, null, null, null);
        Class databaseClass = builder.a;
        String packageName = databaseClass.getPackage().getName();
        String canonicalName = databaseClass.getCanonicalName();
        // Example: com.x.Outer.Inner gives "Outer_Inner_Impl" in package com.x; here it resolves
        // to MediaDatabase_Impl in this package.
        String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                .replace('.', '_') + "_Impl";
        Object implInstance;
        try {
            // newInstance requires an accessible no-argument constructor on the implementation
            // class.
            implInstance = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName).newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("cannot find implementation for " + databaseClass.getCanonicalName() + ". "
                    + implName + " does not exist");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot access the constructor" + databaseClass.getCanonicalName());
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create an instance of " + databaseClass.getCanonicalName());
        }
        i_2 database = (i_2) implInstance;
        MediaDatabase_Impl impl = (MediaDatabase_Impl) database;
        VideoDatabaseDelegate delegate = new VideoDatabaseDelegate(impl, 3);
        j_2 openCallback = new j_2(configuration, delegate, "7a29b6da687356e263507fed62c8a997", "339b971b856cf549f001694b87abbedc");
        Context configContext = configuration.b;
        String configName = configuration.c;
        if (configContext == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        d.y.a.c_2.b_2 helperConfiguration = new d.y.a.c_2.b_2(configContext, configName, openCallback);
        d.y.a.c_2 openHelper = configuration.a.a(helperConfiguration);
        database.d_5 = openHelper;
        if (openHelper instanceof m) {
            ((m) openHelper).f = configuration;
        }
        if (configuration.g != i_2.c_2.WRITE_AHEAD_LOGGING) {
            writeAheadLogging = false;
        }
        database.d_5.a(writeAheadLogging);
        database.h = configuration.e;
        database.b_4 = configuration.h;
        Executor configTransactionExecutor = configuration.i;
        database.c = new o(configTransactionExecutor);
        database.f = configuration.f;
        database.g = writeAheadLogging;
        if (configuration.j) {
            g_2 invalidationTracker = database.e;
            Context trackerContext = configuration.b;
            String trackerName = configuration.c;
            Executor trackerExecutor = invalidationTracker.d.b_4;
            new h_2(trackerContext, trackerName, invalidationTracker, trackerExecutor);
        }
        return (MediaDatabase) database;
    }

    /**
     * Adds the private-video columns to video and creates the private table; if any statement
     * fails, none of the three changes is kept and the exception is only printed.
     */
    public static final d.w.p.a MIGRATION_1_2 = new d.w.p.a(1, 2) {
        @Override
        public void a(d.y.a.b_2 database) {
            ((d.y.a.f.a) database).a.beginTransaction();
            try {
                ((d.y.a.f.a) database).a.execSQL("ALTER TABLE video ADD COLUMN video_private_path TEXT");
                ((d.y.a.f.a) database).a.execSQL("ALTER TABLE video ADD COLUMN video_is_private INTEGER NOT NULL DEFAULT 0");
                ((d.y.a.f.a) database).a.execSQL("CREATE TABLE IF NOT EXISTS `private` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, `video_private_path` TEXT, `video_is_private` INTEGER NOT NULL )");
                ((d.y.a.f.a) database).a.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ((d.y.a.f.a) database).a.endTransaction();
            }
        }
    };

    /**
     * Deletes every thumbnail file listed in video, then adds folder_is_new; the file deletions
     * are not part of the transaction, so a rollback does not bring them back.
     */
    public static final d.w.p.a MIGRATION_2_3 = new d.w.p.a(2, 3) {
        @Override
        public void a(d.y.a.b_2 database) {
            ((d.y.a.f.a) database).a.beginTransaction();
            try {
                Cursor cursor = ((d.y.a.f.a) database).a(
                        new d.y.a.a("SELECT video_thumbnail FROM video"));
                // A null cursor skips the file cleanup but the column is still added.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int columnIndex = cursor.getColumnIndex("video_thumbnail");
                            String thumbPath = cursor.getString(columnIndex);
                            // Null paths are skipped and missing files are ignored.
                            if (thumbPath != null) {
                                File thumb = new File(thumbPath);
                                if (thumb.exists()) {
                                    thumb.delete();
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                ((d.y.a.f.a) database).a.execSQL("ALTER TABLE folder ADD COLUMN folder_is_new INTEGER NOT NULL DEFAULT 0");
                ((d.y.a.f.a) database).a.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ((d.y.a.f.a) database).a.endTransaction();
            }
        }
    };

    public static MediaDatabase getInstance(Context context) {
        // Built once per process under the class lock; the application context keeps the singleton
        // from holding an activity.
        if (instance == null) {
            synchronized (MediaDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context.getApplicationContext());

                    // Checked by file path after building; when true, observers of databaseExists
                    // receive true.
                    boolean databaseExists = context.getApplicationContext().getDatabasePath("co_media").exists();
                    if (databaseExists) {
                        instance.databaseExists.a(true);
                    }
                }
            }
        }
        return instance;
    }
}
