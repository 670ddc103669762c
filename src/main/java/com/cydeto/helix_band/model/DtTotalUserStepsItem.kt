/*
 * Gson-mapped step total, with calories and distance as decimals; each field stays null when its
 * JSON key is absent.
 */
package com.cydeto.helix_band.model

import com.google.gson.annotations.SerializedName

data class DtTotalUserStepsItem(
	@SerializedName("totalSteps")
	val totalSteps: Int? = null,

	@SerializedName("totalCalories")
	val totalCalories: Double? = null,

	@SerializedName("totalDistance")
	val totalDistance: Double? = null
)
