/*
 * One heart-rate reading stored as text, with its machine, date and time.
 */
package com.cydeto.helix_band.model

data class ContinuousHeartRateModel(
    var id: Int,
    var machine_id: String,
    var heartRate: String,
    var workoutDate: String,
    var workouttime: String,
)
