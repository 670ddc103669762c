/*
 * Carries a possibly null phone number as a mutable property.
 */
package com.cydeto.helix_band.utils

class OnReceiveEvent(var number: String?)
