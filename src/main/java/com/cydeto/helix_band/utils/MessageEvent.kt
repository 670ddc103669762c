package com.cydeto.helix_band.utils

/**
 * EventBus event from the band "one" service. For CONNECT_STATE the object is the KCT state (Int:
 * 2 connecting, 3 connected, 4 disconnected); for RSP_INFO and DEVICE_NOTI_INFO it is a String
 * such as "heart: 72" or "SOS Event".
 */
class MessageEvent(val type: String?, val `object`: Any?) {

    companion object {
        const val RECEIVE_DATA = "RECEIVE_DATA"
        const val CONNECT_STATE = "CONNECT_STATE"
        const val RSP_INFO = "RSP_INFO"
        const val DEVICE_NOTI_INFO = "DEVICE_NOTI_INFO"
    }
}
