/*
 * Enumerates the two unlock kinds, pattern and PIN, as plain constants.
 */
package com.fenvaro.notes.encryption.model

enum class Password {
    PATTERN,
    PIN
}
