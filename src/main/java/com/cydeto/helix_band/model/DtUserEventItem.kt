/*
 * Gson-mapped user event that names its reminder type and event type as text rather than by id,
 * with a numeric value and text date and time.
 */
package com.cydeto.helix_band.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a missing JSON key leaves that field null.
 */
data class DtUserEventItem(
	@SerializedName("eventName")
	val eventName: String? = null,

	@SerializedName("reminderType")
	val reminderType: String? = null,

	@SerializedName("eventType")
	val eventType: String? = null,

	@SerializedName("userEventId")
	val userEventId: Int? = null,

	@SerializedName("value")
	val value: Int? = null,

	@SerializedName("eventDate")
	val eventDate: String? = null,

	@SerializedName("eventTime")
	val eventTime: String? = null
)
