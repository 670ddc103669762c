/*
 * Mutable holder for one sleep record; as a plain class rather than a data class, its instances
 * compare by reference.
 */
package com.cydeto.helix_band.model

class SleepModel(
    var id: Int,
    var machine_id: String,
    var light: String,
    var deep: String,
    var workoutDate: String,
    var workouttime: String,
)
