/*
 * Holds two ints fixed at construction; with no setters, the values never change afterward.
 */
package com.galmetia.smartclient.model.pair;

public class IntPair {
    private int first;
    private int second;

    public IntPair(int a, int b) {
        this.first = a;
        this.second = b;
    }

    public int getSecond() {
        return this.second;
    }

    public int getFirst() {
        return this.first;
    }
}
