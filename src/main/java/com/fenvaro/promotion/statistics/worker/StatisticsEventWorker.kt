/*
 * Reports locally stored statistics events to a server and deletes them once the server accepts
 * them. doWork loads the users and every event row, groups the events by name in first-seen order,
 * and picks a request by the number of names. One name is sent with its count. Several names are
 * sent as a JSON map of name to count. Rows are deleted only after both an HTTP success and a
 * response head code of 200. A missing user or app name leads to a retry, and a rejected or failed
 * request ends as failure.
 */
package com.fenvaro.promotion.statistics.worker

import android.content.Context
import android.text.TextUtils
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import api.ApiClient
import com.fenvaro.promotion.statistics.po.Event
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import util.VersionUtil

internal class StatisticsEventWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    /**
     * The database is set up on first access inside doWork, not when the worker is constructed.
     */
    private val statisticsDb by lazy { initStatisticsDb() }

    override fun doWork(): Result {
        val dao = statisticsDb.eventDao()
        val users = dao.getUsers()
        // With no user there is no id to send, so the work asks to be retried later.
        if (users.isEmpty()) {
            return Result.retry()
        }
        val firstUser = users[0]
        // LinkedHashMap keeps names in first-seen order; for example, rows named A, B, A give A
        // with two events, then B with one.
        val map = LinkedHashMap<String, MutableList<Event>>()
        dao.getEvents().use {
            val nameIndex = it.getColumnIndex("event_name")
            val childIndex = it.getColumnIndex("event_id")
            val parentIndex = it.getColumnIndex("user_id")
            while (it.moveToNext()) {
                val eventName = it.getString(nameIndex)
                // The first time a name appears, an empty list is created and stored under it.
                val event = map[eventName] ?: mutableListOf<Event>().also { eventCacheList ->
                    map[eventName] = eventCacheList
                }
                // A row is added only when at least one of its three columns is non-null.
                event.takeIf { _ ->
                    !it.isNull(nameIndex) || !it.isNull(childIndex) || !it.isNull(parentIndex)
                }?.add(
                    Event(
                        eventId = it.getLong(childIndex),
                        eventName = it.getString(nameIndex),
                        userId = it.getString(parentIndex)
                    )
                )
            }
        }
        // Having no events to report counts as success.
        if (map.isEmpty()) {
            return Result.success()
        }
        val appName = workerParams.inputData.getString("app_name")
        // app_name comes from the work request's input data; without it no request is built and
        // the work is retried.
        if (appName.isNullOrEmpty()) {
            return Result.retry()
        }
        val appVer = VersionUtil.getVersionName(appContext)
        // A single event name is reported with its count; several are sent together as a JSON map of counts
        val result = when (map.size) {
            1 -> {
                val entry = map.entries.iterator()
                // With exactly one entry the iterator yields it, so the fallback pair only guards
                // the destructuring.
                val (eventName, events) =
                    if (entry.hasNext()) {
                        entry.next().let {
                            it.key to it.value
                        }
                    } else {
                        "" to mutableListOf<Event>()
                    }
                // An empty group counts as success without sending anything.
                if (events.isEmpty()) {
                    true
                } else {
                    // The event's own user id is used, with the first user's id as a fallback when
                    // it is empty.
                    val uuid = "${
                        if (TextUtils.isEmpty(events[0].userId)) {
                            firstUser.id
                        } else {
                            events[0].userId
                        }
                    }"
                    // The count goes in val; for example, three stored rows named X send evn=X and
                    // val=3.
                    val reqData = hashMapOf(
                        "uu" to uuid,
                        "evn" to eventName,
                        "ii" to appName,
                        "app_ver" to appVer,
                        "val" to "${events.size}"
                    )
                    try {
                        ApiClient.getService(appContext).statisticsEvent(
                            header = hashMapOf(
                                "Content-Type" to "application/x-www-form-urlencoded",
                                "Accept" to "application/json",
                            ),
                            body = reqData
                        ).execute().run {
                            // A non-successful HTTP status, a null body or a head code other than
                            // 200 all give false and keep the rows for a later run.
                            if (!isSuccessful) {
                                false
                            } else {
                                body()?.run {
                                    if (this.head.code != 200) {
                                        false
                                    } else {
                                        // Rows are deleted only after the server confirms, so a
                                        // failed send leaves them stored.
                                        statisticsDb.eventDao().deleteEvents(events)
                                        return@run true
                                    }
                                } ?: false
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while building or sending the request becomes false.
                        e.printStackTrace()
                        false
                    }
                }
            }
            else -> {
                try {
                    val reqData = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                    // Names with empty lists are skipped; for example, A with 2 rows and B with 1
                    // becomes {"A":2,"B":1} in the data field.
                    val toJsonObj = LinkedHashMap<String, Int>().also {
                        for (res in map.entries) {
                            if (res.value.isEmpty()) {
                                continue
                            }
                            it[res.key] = res.value.size
                        }
                    }
                    // Unlike the single-name request, uu here is always the first user's id.
                    val reqObj = hashMapOf(
                        "uu" to "${firstUser.id}",
                        "ii" to appName,
                        "app_ver" to appVer,
                        "data" to reqData.adapter<Any>(Map::class.java).toJson(toJsonObj)
                    )
                    ApiClient.getService(appContext).statisticsEventList(
                        header = hashMapOf(
                            "Content-Type" to "application/x-www-form-urlencoded",
                            "Accept" to "application/json",
                        ),
                        body = reqObj
                    )
                        .execute()
                        .run {
                            if (!isSuccessful) {
                                false
                            } else {
                                body()?.run {
                                    if (this.head.code != 200) {
                                        false
                                    } else {
                                        // Every grouped list is deleted, with one DAO call per
                                        // event name.
                                        for (k in map.values) {
                                            statisticsDb.eventDao().deleteEvents(k)
                                        }
                                        true
                                    }
                                } ?: false
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }
        // false becomes Result.failure, so this run is not retried, and any unsent rows remain in
        // the database.
        return if (result) {
            Result.success()
        } else {
            Result.failure()
        }
    }
}
