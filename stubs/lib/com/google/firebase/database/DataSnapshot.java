package com.google.firebase.database;

/** Stand-in for the Firebase Realtime Database's DataSnapshot: the value read at one path. */
public final class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * Returns the written object itself, where Firebase gives back only maps, lists and primitive
     * values.
     */
    public Object getValue() {
        return value;
    }
}
