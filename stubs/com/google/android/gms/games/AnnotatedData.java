/*
 * Stand-in for Play Games' AnnotatedData (not rebuilt here): the data a request gave.
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
