/*
 * Declares an abstract Room database that exposes one video DAO, plus a single shared factory
 * created when the companion object is first loaded.
 */
package com.fenvaro.videostorecompat.db

import androidx.room.RoomDatabase

import callbacks.FactoryCallback

import store.DatabaseFactory
import store.VideoDao

abstract class VideoStoreDatabase : RoomDatabase() {

    abstract fun videoDao(): VideoDao

    companion object {

        @JvmField
        val databaseFactory: DatabaseFactory = DatabaseFactory(FactoryCallback(9))
    }
}
