/*
 * Four Droste effect variants, two still and two moving, cycled by DrosteModeSelector.
 */
package com.jallato.landscape.memorablephotoframes.ads;

public enum DrosteMode {
    DROSTE_SQUARE,
    DROSTE_SPIRAL,
    DROSTE_SQUARE_MOVING,
    DROSTE_SPIRAL_MOVING
}
