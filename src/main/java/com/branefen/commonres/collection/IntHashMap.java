/*
 * Maps int keys to int values in a fixed number of buckets chosen by key % capacity. Each bucket
 * holds a singly linked chain of Entry2 nodes, and the table never grows. put appends new keys at
 * the tail of a chain and counts collisions on the way. get returns 0 for a missing key, which
 * cannot be told apart from a stored 0.
 */
package com.branefen.commonres.collection;

public final class IntHashMap {
    private int size;
    private final Entry2[] buckets;
    private final int capacity;
    private int collisions;

    public IntHashMap(int capacity) {
        this.capacity = capacity;
        this.buckets = new Entry2[capacity];
    }

    public int get(int key) {
        int hash = key % this.capacity;

        Entry2 e;
        for(e = this.buckets[hash]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }

        return 0;
    }

    public int put(int key, int value) {
        int hash = key % this.capacity;
        Entry2 previous = null;

        for(Entry2 e = this.buckets[hash]; e != null; e = e.next) {
            if (e.key == key) {
                int oldValue = e.value;
                e.value = value;
                return oldValue;
            }

            // Counts each entry with a different key that is walked past, so a third distinct key
            // in one bucket adds 2.
            ++this.collisions;
            previous = e;
        }

        Entry2 newEntry = new Entry2(key, value);
        if (previous != null) {
            previous.next = newEntry;
        } else {
            this.buckets[hash] = newEntry;
        }

        ++this.size;
        // put also returns 0 when an existing key's old value was 0, so the return value does not
        // show whether a key was new.
        return 0;
    }

    public int getCollisions() {
        return this.collisions;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public int size() {
        return this.size;
    }

    static final class Entry2 {
        int key;
        int value;
        Entry2 next;

        Entry2(int key, int value) {
            this.key = key;
            this.value = value;
            this.next = null;
        }
    }
}
