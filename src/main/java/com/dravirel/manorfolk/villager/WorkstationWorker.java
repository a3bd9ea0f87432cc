/*
 * Describes one worker at a workstation; level may be LEVEL_UNKNOWN, and status defaults to empty.
 */
package com.dravirel.manorfolk.villager;

import java.util.UUID;

public record WorkstationWorker(UUID id, String name, int level, String status) {
    public static final int LEVEL_UNKNOWN = -2;

    public WorkstationWorker(UUID id, String name, int level) {
        this(id, name, level, "");
    }
}
