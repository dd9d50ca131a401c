/*
 * Measures frame rate from a ring of the 50 most recent frame times: recordFrame stores the
 * current millisecond clock in the slot picked by the inner cursor, and getFps divides the
 * intervals between the oldest and newest kept stamps by their time span.
 */
package com.mitator.cameralibrary.utils;

/**
 * fps统计类
 */
public class FpsCounter {
    /**
     * Each frame number maps to slot number modulo 50, so frame 53 overwrites frame 3.
     */
    private final long[] timestamps = new long[50];

    private final CircularCursor cursor = new CircularCursor();

    public FpsCounter() {
    }

    public long getCount() {
        return cursor.getIndex();
    }

    public synchronized double getFps(){
        // With fewer than two frames there is no interval, so the rate is 0.
        if (cursor.getIndex() < 2){
            return 0d;
        }
        long count = cursor.getIndex() - timestamps.length;

        if (count < 0){
            count = 0;
        }
        // Only the last 50 frames count. With index 120 this is 49 intervals over the time from frame
        // 70 to 119. Equal timestamps give Infinity.
        return (double)(cursor.getIndex() - 1 - count) * 1000d /  (timestamps[cursor.toSlot(cursor.getIndex()-1)] - timestamps[cursor.toSlot(count)]);
    }

    public synchronized void recordFrame() {
        timestamps[cursor.nextIndex()] = System.currentTimeMillis();
    }

    public void reset() {
        cursor.index = 0;
    }

    class CircularCursor {
        private long index = 0L;

        public int nextIndex() {
            return this.toSlot(this.index++);
        }

        public int toSlot(long num) {
            int slot = (int)(num % (long)FpsCounter.this.timestamps.length);
            return slot;
        }

        public long getIndex() {
            return this.index;
        }
    }
}
