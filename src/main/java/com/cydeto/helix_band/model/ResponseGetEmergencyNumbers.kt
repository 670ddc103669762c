/*
 * Emergency-number entry parsed by Gson; fields whose JSON keys are absent keep their null
 * defaults.
 */
package com.cydeto.helix_band.model

import com.google.gson.annotations.SerializedName

/**
 * Only message is a var, so it alone can be reassigned after parsing.
 */
data class ResponseGetEmergencyNumbers(

    @field:SerializedName("name")
    val name: String? = null,

    @field:SerializedName("id")
    val id: Int? = null,

    @field:SerializedName("emergencyNumber")
    val emergencyNumber: String? = null,

    @field:SerializedName("message")
    var message: String? = null
)
