/*
 * Stand-in for the Tivoli elapsed timer (outside code, not shipped with this project): times
 * from construction to stop() and carries a count of the runs it covers.
 */
package com.ibm.tivoli.tnpmw.common.util.timer;

public class ElapsedTimer {

    private final String name;
    private final long start = System.currentTimeMillis();
    private long stop = -1;
    private int count;

    public ElapsedTimer(String name) {
        this.name = name;
    }

    public void stop() {
        stop = System.currentTimeMillis();
    }

    /** Milliseconds from construction to stop(), or to now while running. */
    public long getElapsed() {
        return (stop < 0 ? System.currentTimeMillis() : stop) - start;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String toString() {
        return name + ": elapsed " + getElapsed() + " ms, count " + count;
    }
}
