/*
 * Holds three integers fixed at construction and exposes them through read-only getters; nothing
 * in this class gives the three values a meaning.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

public class DimensionTriple {

    private int first;
    private int second;
    private int third;

    public DimensionTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }
}
