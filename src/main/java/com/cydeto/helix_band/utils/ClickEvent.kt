package com.cydeto.helix_band.utils

/**
 * EventBus event telling the Activity tab to reload, e.g. "Sport" after a workout was stored.
 */
class ClickEvent(val message: String)
