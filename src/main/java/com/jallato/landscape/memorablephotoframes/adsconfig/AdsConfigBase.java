/*
 * Abstract base holding one static brand-name string for AdManager.
 */
package com.jallato.landscape.memorablephotoframes.adsconfig;

public abstract class AdsConfigBase {
    public static String brandName = "SampleStudio";
}
