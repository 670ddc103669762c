/*
 * Gson maps each JSON key to a field, so absent keys leave that field null.
 */
package com.cydeto.helix_band.model

import com.google.gson.annotations.SerializedName

data class DtEventTypeItem(
	@SerializedName("eventTypeId")
	val eventTypeId: Int? = null,

	@SerializedName("eventType")
	val eventType: String? = null
)
