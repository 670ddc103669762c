/*
 * One temperature reading stored as text, with its machine, date and time.
 */
package com.cydeto.helix_band.model

data class ContinuousTemperatureModel(
    var id: Int,
    var machine_id: String,
    var temperature: String,
    var workoutDate: String,
    var workouttime: String,
)
