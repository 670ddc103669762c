/*
 * Mutable alarm record that can go through Java serialization; as a plain class, equality is by
 * identity.
 */
package com.cydeto.helix_band.model

import java.io.Serializable

class AlarmModel(
    var alarmId: Int,
    var hr: Int,
    var min: Int,
    var repeat: Int,
    var enable: Boolean
) : Serializable
