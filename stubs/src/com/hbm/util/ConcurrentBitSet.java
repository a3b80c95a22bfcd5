// Stand-in for the host mod (com.hbm): com.hbm.util.ConcurrentBitSet, written from the addon's callers.
package com.hbm.util;

import java.util.concurrent.atomic.AtomicLongArray;

/** A fixed-size bit set safe to set from several threads. */
public final class ConcurrentBitSet {
    private final AtomicLongArray words;
    private final int size;

    public ConcurrentBitSet(int size) {
        this.size = size;
        this.words = new AtomicLongArray((size + 63) >>> 6);
    }

    public void set(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException(index);
        long bit = 1L << index;
        int word = index >>> 6;
        long old;
        do old = words.get(word); while (!words.compareAndSet(word, old, old | bit));
    }

    public boolean get(int index) {
        return index >= 0 && index < size && (words.get(index >>> 6) & (1L << index)) != 0L;
    }
}
