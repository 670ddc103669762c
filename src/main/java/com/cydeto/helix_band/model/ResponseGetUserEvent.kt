package com.cydeto.helix_band.model

/**
 * Reply of getUserEvent: the user's events.
 */
data class ResponseGetUserEvent(
    val dtUserEvent: List<DtUserEventItem>? = null
)
