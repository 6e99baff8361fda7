package app.folder.dao;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.entity.PrivateVideoEntity;

import d.w.n;

/**
 * Reads and writes rows of the `private` table. Each SQL column list fixes the order in which
 * fields are bound and read, so a new entity field must go at the same position in every
 * statement, binder and reader below.
 */
public final class PrivateVideoDaoImpl implements FolderQueryBase {
    public final d.w.i_2 db;
    public final d.w.c_2<PrivateVideoEntity> insertionAdapter;
    public final d.w.b_2<PrivateVideoEntity> updateAdapter;
    public final n deleteStatement;


    public PrivateVideoDaoImpl(d.w.i_2 database) {
        this.db = database;
        // Placeholders 1 to 19 follow the column list in c(): a to m are numeric columns, n to r
        // are text columns, and s is the flag. A null text field binds SQL NULL, not an empty
        // string.
        this.insertionAdapter = new d.w.c_2<PrivateVideoEntity>(database) {
            @Override
            public void a(d.y.a.f.f_2 stmt, PrivateVideoEntity first) {
                stmt.a.bindLong(1, first.a);
                stmt.a.bindLong(2, first.b);
                stmt.a.bindLong(3, first.c);
                stmt.a.bindLong(4, first.d);
                stmt.a.bindLong(5, first.e);
                stmt.a.bindLong(6, first.f);
                stmt.a.bindLong(7, first.g);
                stmt.a.bindLong(8, (long)first.h);
                stmt.a.bindLong(9, (long)first.i);
                stmt.a.bindLong(10, (long)first.j);
                stmt.a.bindLong(11, (long)first.k);
                stmt.a.bindLong(12, (long)first.l);
                stmt.a.bindLong(13, (long)first.m);
                if (first.n == null) {
                    stmt.a.bindNull(14);
                } else {
                    stmt.a.bindString(14, first.n);
                }

                if (first.o == null) {
                    stmt.a.bindNull(15);
                } else {
                    stmt.a.bindString(15, first.o);
                }

                if (first.p == null) {
                    stmt.a.bindNull(16);
                } else {
                    stmt.a.bindString(16, first.p);
                }

                if (first.q == null) {
                    stmt.a.bindNull(17);
                } else {
                    stmt.a.bindString(17, first.q);
                }

                if (first.r == null) {
                    stmt.a.bindNull(18);
                } else {
                    stmt.a.bindString(18, first.r);
                }

                // The flag is stored as 1 or 0. Readers treat any nonzero value as true.
                stmt.a.bindLong(19, first.s ? 1L : 0L);
            }

            @Override
            public String c() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. An
                // entity with a = 0 gets a new id, while one with a = 42 replaces the row with id
                // 42. OR REPLACE makes a duplicate id overwrite the existing row instead of
                // failing.
                return "INSERT OR REPLACE INTO `private` (`video_id`,`folder_id`,`video_size`,`date_modified`,`video_duration`,`video_last_watch_time`,`video_last_watch_progress`,`video_width`,`video_height`,`audio_track`,`video_audio_track_index`,`thumbnail_error_count`,`video_play_count`,`video_title`,`video_thumbnail`,`video_path`,`folder_path`,`video_private_path`,`video_is_private`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new d.w.b_2<PrivateVideoEntity>(database) {
            @Override
            public void a(d.y.a.f.f_2 stmt, PrivateVideoEntity first) {
                stmt.a.bindLong(1, first.a);
            }

            @Override
            public String c() {
                return "DELETE FROM `private` WHERE `video_id` = ?";
            }
        };
        this.updateAdapter = new d.w.b_2<PrivateVideoEntity>(database) {
            @Override
            public void a(d.y.a.f.f_2 stmt, PrivateVideoEntity first) {
                stmt.a.bindLong(1, first.a);
                stmt.a.bindLong(2, first.b);
                stmt.a.bindLong(3, first.c);
                stmt.a.bindLong(4, first.d);
                stmt.a.bindLong(5, first.e);
                stmt.a.bindLong(6, first.f);
                stmt.a.bindLong(7, first.g);
                stmt.a.bindLong(8, (long)first.h);
                stmt.a.bindLong(9, (long)first.i);
                stmt.a.bindLong(10, (long)first.j);
                stmt.a.bindLong(11, (long)first.k);
                stmt.a.bindLong(12, (long)first.l);
                stmt.a.bindLong(13, (long)first.m);
                if (first.n == null) {
                    stmt.a.bindNull(14);
                } else {
                    stmt.a.bindString(14, first.n);
                }

                if (first.o == null) {
                    stmt.a.bindNull(15);
                } else {
                    stmt.a.bindString(15, first.o);
                }

                if (first.p == null) {
                    stmt.a.bindNull(16);
                } else {
                    stmt.a.bindString(16, first.p);
                }

                if (first.q == null) {
                    stmt.a.bindNull(17);
                } else {
                    stmt.a.bindString(17, first.q);
                }

                if (first.r == null) {
                    stmt.a.bindNull(18);
                } else {
                    stmt.a.bindString(18, first.r);
                }

                stmt.a.bindLong(19, first.s ? 1L : 0L);
                // Parameter 20 is the WHERE key. It repeats a, so the SET on video_id writes back
                // the same value and the row keeps its id.
                stmt.a.bindLong(20, first.a);
            }

            @Override
            public String c() {
                // OR ABORT makes a constraint violation fail the statement instead of replacing a
                // row. An id with no matching row updates nothing.
                return "UPDATE OR ABORT `private` SET `video_id` = ?,`folder_id` = ?,`video_size` = ?,`date_modified` = ?,`video_duration` = ?,`video_last_watch_time` = ?,`video_last_watch_progress` = ?,`video_width` = ?,`video_height` = ?,`audio_track` = ?,`video_audio_track_index` = ?,`thumbnail_error_count` = ?,`video_play_count` = ?,`video_title` = ?,`video_thumbnail` = ?,`video_path` = ?,`folder_path` = ?,`video_private_path` = ?,`video_is_private` = ? WHERE `video_id` = ?";
            }
        };
        this.deleteStatement = new n(database) {
            @Override
            public String c() {
                // Only parameter 1, the video id, is bound. An id with no matching row deletes
                // nothing.
                return "DELETE FROM private WHERE video_id = ?";
            }
        };
    }

    /**
     * Returns the row id reported by the insertion adapter. db.d() is in finally, so it runs even
     * when the insert throws; in that case db.g() is skipped and the exception propagates.
     */
    public long insert(PrivateVideoEntity item) {
        long rowId;
        this.db.b();
        this.db.c();

        try {
            rowId = this.insertionAdapter.a(item);
            this.db.g();
        } finally {
            this.db.d();
        }

        return rowId;
    }

    /**
     * db.g() is reached only if the adapter call returns normally. db.d() runs in every case.
     */
    public void insertAll(PrivateVideoEntity... items) {
        this.db.b();
        this.db.c();

        try {
            this.updateAdapter.a(items);
            this.db.g();
        } finally {
            this.db.d();
        }
    }

    public void delete(long videoId) {
        this.db.b();
        // The id is bound to the statement before db.c() is called.
        d.y.a.f.f_2 statement = this.deleteStatement.a();
        statement.a.bindLong(1, videoId);
        this.db.c();

        try {
            statement.a();
            this.db.g();
        } finally {
            this.db.d();
            // release the shared statement if it is the cached one
            if (statement == this.deleteStatement.c) {
                this.deleteStatement.a.set(false);
            }
        }

    }

    public PrivateVideoEntity findByPrivatePath(String path) {
        d.w.k statement = d.w.k.a("SELECT * FROM private WHERE video_private_path = ?", 1);
        // A null path binds SQL NULL. Because `= NULL` is never true in SQL, that lookup matches
        // no row and the method returns null.
        if (path == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, path);
        }

        this.db.b();
        PrivateVideoEntity privateVideo;
        Cursor cursor = d.w.q.b_2.a(this.db, statement, false, null);

        try {
            // Column indexes are resolved once, before the cursor is stepped.
            int cid = d.b.k.m.i_2.b(cursor, "video_id");
            int cuid = d.b.k.m.i_2.b(cursor, "folder_id");
            int csid = d.b.k.m.i_2.b(cursor, "video_size");
            int cluid = d.b.k.m.i_2.b(cursor, "date_modified");
            int cmid = d.b.k.m.i_2.b(cursor, "video_duration");
            int cemail = d.b.k.m.i_2.b(cursor, "video_last_watch_time");
            int cpid = d.b.k.m.i_2.b(cursor, "video_last_watch_progress");
            int cpath = d.b.k.m.i_2.b(cursor, "video_width");
            int cpuid = d.b.k.m.i_2.b(cursor, "video_height");
            int cpsid = d.b.k.m.i_2.b(cursor, "audio_track");
            int cpluid = d.b.k.m.i_2.b(cursor, "video_audio_track_index");
            int cpmid = d.b.k.m.i_2.b(cursor, "thumbnail_error_count");
            int cpemail = d.b.k.m.i_2.b(cursor, "video_play_count");
            int cppid = d.b.k.m.i_2.b(cursor, "video_title");
            int cppath = d.b.k.m.i_2.b(cursor, "video_thumbnail");
            int cpppid = d.b.k.m.i_2.b(cursor, "video_path");
            int cppuid = d.b.k.m.i_2.b(cursor, "folder_path");
            int cppsid = d.b.k.m.i_2.b(cursor, "video_private_path");
            int cpppuid = d.b.k.m.i_2.b(cursor, "video_is_private");
            // Only the first matching row is read. The query has no ORDER BY, so if several rows
            // share a private path, which one comes first is not fixed.
            if (cursor.moveToFirst()) {
                privateVideo = new PrivateVideoEntity();
                privateVideo.a = cursor.getLong(cid);
                privateVideo.b = cursor.getLong(cuid);
                privateVideo.c = cursor.getLong(csid);
                privateVideo.d = cursor.getLong(cluid);
                privateVideo.e = cursor.getLong(cmid);
                privateVideo.f = cursor.getLong(cemail);
                privateVideo.g = cursor.getInt(cpid);
                privateVideo.h = cursor.getInt(cpath);
                privateVideo.i = cursor.getInt(cpuid);
                privateVideo.j = cursor.getInt(cpsid);
                privateVideo.k = cursor.getInt(cpluid);
                privateVideo.l = cursor.getInt(cpmid);
                privateVideo.m = cursor.getInt(cpemail);
                privateVideo.n = cursor.getString(cppid);
                privateVideo.o = cursor.getString(cppath);
                privateVideo.p = cursor.getString(cpppid);
                privateVideo.q = cursor.getString(cppuid);
                privateVideo.r = cursor.getString(cppsid);
                privateVideo.s = cursor.getInt(cpppuid) != 0;
            } else {
                privateVideo = null;
            }
        } finally {
            // The cursor is closed and the query statement released even if reading a column
            // throws.
            cursor.close();
            statement.b();
        }

        return privateVideo;
    }

    /**
     * Maps the cursor's current row and tolerates a projection that lacks some columns.
     * getColumnIndex returns -1 for a missing column, and that field keeps whatever value the
     * PrivateVideoEntity constructor left.
     */
    public static PrivateVideoEntity readEntity(PrivateVideoDaoImpl d, Cursor cursor) {
        int cid = cursor.getColumnIndex("video_id");
        int cuid = cursor.getColumnIndex("folder_id");
        int csid = cursor.getColumnIndex("video_size");
        int cluid = cursor.getColumnIndex("date_modified");
        int cmid = cursor.getColumnIndex("video_duration");
        int cemail = cursor.getColumnIndex("video_last_watch_time");
        int cpid = cursor.getColumnIndex("video_last_watch_progress");
        int cpath = cursor.getColumnIndex("video_width");
        int cpuid = cursor.getColumnIndex("video_height");
        int cpsid = cursor.getColumnIndex("audio_track");
        int cpluid = cursor.getColumnIndex("video_audio_track_index");
        int cpmid = cursor.getColumnIndex("thumbnail_error_count");
        int cpemail = cursor.getColumnIndex("video_play_count");
        int cppid = cursor.getColumnIndex("video_title");
        int cppath = cursor.getColumnIndex("video_thumbnail");
        int cpppid = cursor.getColumnIndex("video_path");
        int cppuid = cursor.getColumnIndex("folder_path");
        int cppsid = cursor.getColumnIndex("video_private_path");
        int cpppuid = cursor.getColumnIndex("video_is_private");
        PrivateVideoEntity privateVideo = new PrivateVideoEntity();
        if (cid != -1) {
            privateVideo.a = cursor.getLong(cid);
        }

        if (cuid != -1) {
            privateVideo.b = cursor.getLong(cuid);
        }

        if (csid != -1) {
            privateVideo.c = cursor.getLong(csid);
        }

        if (cluid != -1) {
            privateVideo.d = cursor.getLong(cluid);
        }

        if (cmid != -1) {
            privateVideo.e = cursor.getLong(cmid);
        }

        if (cemail != -1) {
            privateVideo.f = cursor.getLong(cemail);
        }

        if (cpid != -1) {
            privateVideo.g = cursor.getInt(cpid);
        }

        if (cpath != -1) {
            privateVideo.h = cursor.getInt(cpath);
        }

        if (cpuid != -1) {
            privateVideo.i = cursor.getInt(cpuid);
        }

        if (cpsid != -1) {
            privateVideo.j = cursor.getInt(cpsid);
        }

        if (cpluid != -1) {
            privateVideo.k = cursor.getInt(cpluid);
        }

        if (cpmid != -1) {
            privateVideo.l = cursor.getInt(cpmid);
        }

        if (cpemail != -1) {
            privateVideo.m = cursor.getInt(cpemail);
        }

        if (cppid != -1) {
            privateVideo.n = cursor.getString(cppid);
        }

        if (cppath != -1) {
            privateVideo.o = cursor.getString(cppath);
        }

        if (cpppid != -1) {
            privateVideo.p = cursor.getString(cpppid);
        }

        if (cppuid != -1) {
            privateVideo.q = cursor.getString(cppuid);
        }

        if (cppsid != -1) {
            privateVideo.r = cursor.getString(cppsid);
        }

        if (cpppuid != -1) {
            privateVideo.s = cursor.getInt(cpppuid) != 0;
        }

        return privateVideo;
    }
}
