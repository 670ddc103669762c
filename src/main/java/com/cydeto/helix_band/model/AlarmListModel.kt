/*
 * Mutable alarm entry; every field is nullable and defaults to null, so it can be built empty.
 */
package com.cydeto.helix_band.model

data class AlarmListModel(
    var hour: Int? = null,
    var min: Int? = null,
    var time: String? = null,
    var enable: Boolean? = null
)
