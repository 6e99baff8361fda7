package com.fenvaro.tools.patternlocker.model

/**
 * Exactly two values; a Kotlin when expression over this type needs both branches or an else.
 */
enum class PatternUnlockMode {
    /* Record Mode */
    RECORD,

    /* Release Mode */
    RELEASE,
}
