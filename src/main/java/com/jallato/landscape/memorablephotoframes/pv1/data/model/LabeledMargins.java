/*
 * Bundles four integer edges with a label, all fixed at construction; the getters expose the
 * edges, and the label is stored but has no accessor in this class.
 */
package com.jallato.landscape.memorablephotoframes.pv1.data.model;

public class LabeledMargins {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private String label;

    public LabeledMargins(String label, int left, int top, int right, int bottom) {
        this.label = label;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }


    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
