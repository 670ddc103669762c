/*
 * Activity record holding steps, calories and distance as strings; only id and isUploaded are
 * integers.
 */
package com.cydeto.helix_band.model

data class LocationUpdate(
    var id: Int,
    var machine_id: String,
    var steps: String,
    var calories: String,
    var workoutDate: String,
    var travel_distance: String,
    var workouttime: String,
    var isSport: String,
    var isUploaded: Int

    )
