/*
 * Holds three nullable values in final fields, so a Triple cannot change once built; it does not
 * override equals or hashCode, so two Triples with equal values still compare as different
 * objects.
 */
package com.jalladex.utils.tuples;

import androidx.annotation.Nullable;

/**
 * Three values kept together.
 */
public class Triple<A, B, C> {

    @Nullable private final A first;
    @Nullable private final B second;
    @Nullable private final C third;

    public Triple(@Nullable A first, @Nullable B second, @Nullable C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Nullable
    public A getFirst() {
        return first;
    }

    @Nullable
    public B getSecond() {
        return second;
    }

    @Nullable
    public C getThird() {
        return third;
    }
}
