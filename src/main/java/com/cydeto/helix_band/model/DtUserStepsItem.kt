/*
 * Gson-mapped step count for one time given as text; absent keys stay null.
 */
package com.cydeto.helix_band.model

import com.google.gson.annotations.SerializedName

data class DtUserStepsItem(
	@SerializedName("stepsTime")
	val stepsTime: String? = null,

	@SerializedName("stepsCount")
	val stepsCount: Int? = null
)
