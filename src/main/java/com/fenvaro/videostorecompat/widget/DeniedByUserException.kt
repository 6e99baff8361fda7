/*
 * Exception carrying a message and a permission URI string; the no-argument form sets both to
 * empty strings.
 */
package com.fenvaro.videostorecompat.widget

class DeniedByUserException(
    message: String, @JvmField val shouldGrantPermissionUri: String
) : Exception(message) {
    constructor() : this("", "")
}
