package com.cydeto.helix_band.model

/**
 * One user of getUserDetails. Dates are "dd/MM/yyyy", gender "M" or "F", height in metres and
 * weight in kg.
 */
data class ResponseGetProfile(
    val name: String? = null,
    val mobileNo: String? = null,
    val dob: String? = null,
    val imagePath: String? = null,
    val gender: String? = null,
    val anniversaryDate: String? = null,
    val height: Double? = null,
    val weight: Double? = null
)
