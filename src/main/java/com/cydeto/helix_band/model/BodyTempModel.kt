/*
 * Holds one body temperature reading; value, date and time are strings, so they are never parsed
 * or checked here.
 */
package com.cydeto.helix_band.model

data class BodyTempModel(
    var id: Int,
    var machine_id: String,
    var bodyTemp: String,
    var workoutDate: String,
    var workouttime: String
)
