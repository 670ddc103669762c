/*
 * Gson-mapped reminder type holding a numeric id and a name, each null when its JSON key is
 * absent.
 */
package com.cydeto.helix_band.model

import com.google.gson.annotations.SerializedName

data class DtReminderTypeItem(
	@SerializedName("reminderTypeId")
	val reminderTypeId: Int? = null,

	@SerializedName("reminderType")
	val reminderType: String? = null
)
