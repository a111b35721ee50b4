/*
 * Maps int keys to int values by separate chaining over a fixed bucket array that never resizes;
 * get and put both pick bucket key % capacity and walk that bucket's Entry chain. Capacity must be
 * positive, and keys must be non-negative so the remainder is a valid index.
 */
package com.privaria.util;

public final class IntHashMap {
    private final Entry[] buckets;
    private final int capacity;
    private int collisions;
    private int size;

    static final class Entry {
        int key;
        Entry next;
        int value;

        Entry(int theKey, int theValue) {
            this.key = theKey;
            this.value = theValue;
            this.next = null;
        }
    }

    public IntHashMap(int theCapacity) {
        this.capacity = theCapacity;
        this.buckets = new Entry[theCapacity];
    }

    /**
     * Returns 0 for an absent key, so an absent key and a stored 0 look alike.
     */
    public int get(int key) {
        int hash = key % this.capacity;
        Entry entry = this.buckets[hash];
        while (entry != null) {
            if (entry.key == key) {
                return entry.value;
            }
            entry = entry.next;
        }
        return 0;
    }

    public int getCollisions() {
        return this.collisions;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Appends new keys at the chain tail and returns the replaced value, or 0 for a new key.
     * collisions counts every non-matching entry walked: with capacity 10, putting 3, 13 and 23
     * walks 0, 1 and 2 entries, so collisions ends at 3.
     */
    public int put(int key, int value) {
        int hash = key % this.capacity;
        Entry prev = null;
        Entry first = this.buckets[hash];
        Entry current = first;
        while (current != null) {
            if (current.key == key) {
                int oldV = current.value;
                current.value = value;
                return oldV;
            }
            this.collisions++;
            Entry next = current.next;
            prev = current;
            current = next;
        }
        Entry newEntry = new Entry(key, value);
        if (prev != null) {
            prev.next = newEntry;
        } else {
            this.buckets[hash] = newEntry;
        }
        this.size++;
        return 0;
    }

    public int getCapacity() {
        return this.capacity;
    }
}
