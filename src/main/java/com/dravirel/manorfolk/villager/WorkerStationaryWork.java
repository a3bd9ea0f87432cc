package com.dravirel.manorfolk.villager;

/** Work that keeps its performer in place. */
public interface WorkerStationaryWork {
    /**
     * True while the work requires the performer to stay where it is.
     */
    boolean workingInPlace();
}
