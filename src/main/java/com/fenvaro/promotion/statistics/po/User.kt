/*
 * Room entity keyed by a string id; appName and appVer are never stored.
 */
package com.fenvaro.promotion.statistics.po

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class User (
    @PrimaryKey
    val id: String,
    var uploadTime: Long = Long.MIN_VALUE
) {
    @Ignore
    var appName = ""
    @Ignore
    var appVer = ""
}
