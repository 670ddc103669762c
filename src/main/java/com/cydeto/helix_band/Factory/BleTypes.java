/*
 * Lists the band families that BleFactory maps to a connection implementation.
 */
package com.cydeto.helix_band.Factory;

public enum BleTypes {
    CRP, KCT
}
