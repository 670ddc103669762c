package com.cydeto.helix_band.model

/**
 * Reply of getUserSteps: the step points of the period and its totals.
 */
data class ResponseGetSteps(
    val dtUserSteps: List<DtUserStepsItem>? = null,
    val dtTotalUserSteps: List<DtTotalUserStepsItem>? = null
)
