/*
 * Supplies the encryption screens' host hooks; each getter always returns null.
 */
package com.fenvaro.notes.encryption.config

/**
 * What a host program hands the encryption screens. This program gives them neither an ads helper
 * nor a VIP status checker: no banner is shown, and the usage texts are.
 */
object EncryptionConfig {
    fun getAdsHelper(): Any? = null

    fun getVipStatusChecker(): Any? = null
}
