package com.cydeto.helix_band.utils

/**
 * EventBus event with the band's connection status text: "Connected", "Connecting..." or
 * "Disconnected".
 */
class StatusEvent(val message: String?)
