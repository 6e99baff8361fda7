/*
 * Gives the database one lazily created VideoDao and answers the base class's setup hooks. e
 * builds a callback from an OpenHelperDelegate and two fixed identity strings, then hands it, with
 * the configuration's context and b value, to the configuration's c factory. f, h and i return
 * empty or single-entry collections, with i listing VideoDao and no extra entries.
 */
package com.fenvaro.videostorecompat.db;

import E0.m_2;

import Q0.h_2;
import Q0.q_2;

import R0.a_2;

import R6.j_2;

import U3.z_2;

import V0.b_2;

import android.content.Context;

import storage.OpenHelperDelegate;
import storage.VideoDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VideoStoreDatabase_Impl extends VideoStoreDatabase {
    public static final int DEFAULT_VALUE = 0;
    public volatile VideoDao videoDao;

    @Override
    public final VideoDao videoDao() {
        VideoDao dao;
        // Fast path without locking; because the field is volatile, a DAO stored by another thread
        // is visible here.
        if (this.videoDao != null) {
            return this.videoDao;
        }
        // Double-checked lazy creation of the DAO
        synchronized (this) {
            if (this.videoDao == null) {
                this.videoDao = new VideoDao(this);
            }
            // Reading inside the lock returns the instance actually stored, even when another
            // thread created it first.
            dao = this.videoDao;
        }
        return dao;
    }

    @Override
    public final q_2 d() {
        return new q_2(this, new HashMap(0), new HashMap(0), "video");
    }

    @Override
    public final b_2 e(h_2 configuration) {
        m_2 callback = new m_2(configuration, new OpenHelperDelegate(this, 0), "ff380fdf1b7ae3dde89a2d62f8cc50ee", "a4e7c0794bba0d47ea3fa4a534d744ca");
        Context context = configuration.a;
        j_2.e(context, "context");
        return configuration.c.e(new z_2(context, configuration.b, callback, false, false));
    }

    @Override
    public final List f(LinkedHashMap map) {
        // Ignores the map and returns an empty list.
        return Arrays.asList(new a_2[0]);
    }

    @Override
    public final Set h() {
        return new HashSet();
    }

    @Override
    public final Map i() {
        HashMap hashMap = new HashMap();
        hashMap.put(VideoDao.class, Collections.emptyList());
        return hashMap;
    }
}
