/*
 * Wraps the dtEventType JSON list, where the list and each of its items may be null.
 */
package com.cydeto.helix_band.model

import com.google.gson.annotations.SerializedName

data class ResponseGetEventType(

	@field:SerializedName("dtEventType")
	val dtEventType: List<DtEventTypeItem?>? = null
)
