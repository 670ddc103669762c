/*
 * Mutable data class holding one stress reading as a string, together with its date and time
 * strings.
 */
package com.cydeto.helix_band.model

data class StressModel(
    var id: Int,
    var machine_id: String,
    var stress: String,
    var workoutDate: String,
    var workouttime: String,
)
