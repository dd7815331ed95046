/*
 * Wraps an AtomicLong whose compare-and-set parks the calling thread for a requested nanosecond
 * after each failed attempt, and whose increment keeps retrying that compare-and-set until it
 * succeeds.
 */
package com.fenberix.voicelive.sdk.util;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

public class BackOffAtomicLong {
    private final AtomicLong value = new AtomicLong(0);

    public long get() {
        return value.get();
    }

    public long incrementAndGet() {
        long current;
        long next;
        do {
            current = get();
            next = current + 1;
        } while (!compareAndSet(current, next));
        return next;
    }

    public boolean compareAndSet(long expect, long update) {
        if (value.compareAndSet(expect, update)) {
            return true;
        } else {
            // Pausing here makes callers spinning in incrementAndGet retry less tightly.
            LockSupport.parkNanos(1);
        }
        return false;
    }

    public void set(long newValue) {
        value.set(newValue);
    }
}
