/*
 * One heart-rate reading, with every field except the id stored as a string.
 */
package com.cydeto.helix_band.model

data class HeartModel(
    var id: Int,
    var machine_id: String,
    var heartRate: String,
    var workoutDate: String,
    var workouttime: String
)
