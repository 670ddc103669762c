/*
 * Holds one blood pressure reading; systolic, diastolic, date and time are strings, so no numeric
 * range is enforced.
 */
package com.cydeto.helix_band.model

data class BPModel(
    var id: Int,
    var machine_id: String,
    var systolic: String,
    var diastolic: String,
    var workoutDate: String,
    var workouttime: String
)
