/*
 * Holds one bo reading with its id, machine_id, date and time, all values kept as strings.
 */
package com.cydeto.helix_band.model

data class BOModel(
    var id: Int, var machine_id: String, var bo: String, var workoutDate: String,var workouttime: String)
