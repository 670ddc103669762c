package com.cydeto.helix_band.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of login. On success the token, user id, name and body metrics (numeric text or ""); on
 * an error only error_description.
 */
data class ResponseLogin(
    @SerializedName("access_token") val accessToken: String? = null,
    val userID: String? = null,
    val name: String? = null,
    val weight: String? = null,
    val height: String? = null,
    val bmi: String? = null,
    val error_description: String? = null
)
