package com.cydeto.helix_band.utils

/**
 * Row clicks reported by the adapters; the same signature as MvpView's.
 */
interface ClickingInterface {
    fun getClickPosition(position: Int, type: String)
}
