/*
 * Mutable data class for one activity record; the readings are strings, isUploaded alone is an
 * Int, and equality compares every field.
 */
package com.cydeto.helix_band.model

data class SportsModel(
    var id: Int,
    var machine_id: String,
    var steps: String,
    var calories: String,
    var workoutDate: String,
    var travel_distance: String,
    var workouttime: String,
    var totaltime: String,
    var isSport: String,
    var isUploaded: Int,
)
