/*
 * Room entity for one recorded event, linked to a User through user_id so deleting that user
 * cascades to its events. The user_id index serves that foreign key. Equality and hashing use only
 * the generated event_id.
 */
package com.fenvaro.promotion.statistics.po

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "event",
    foreignKeys = [
        ForeignKey(
            entity = User::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("user_id"),
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["user_id"])]
)
data class Event (
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "event_id")
    val eventId: Long = 0L,
    @ColumnInfo(name = "event_name")
    val eventName: String,
    @ColumnInfo(name = "user_id")
    var userId: String = ""
) {
    override fun equals(other: Any?) : Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != javaClass) {
            return false
        }
        val src = other as Event
        // Only eventId is compared, so two unsaved events that both still hold the default 0 are
        // equal whatever their name or user.
        return eventId == src.eventId
    }

    // Folds the 64-bit id into an Int by XOR-ing its high and low halves; for example, id 5 hashes
    // to 5.
    override fun hashCode() = (eventId xor (eventId ushr 32)).toInt()

    override fun toString() = "Event(eventId=$eventId, eventName=$eventName, userId=$userId)"
}
