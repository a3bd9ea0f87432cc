/*
 * Keeps the latest reported inventory and task snapshot for each villager UUID in an in-memory
 * map. update replaces the whole snapshot, and get returns it in an Optional that is empty for
 * villagers never reported.
 */
package com.dravirel.manorfolk.villager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public final class WorkerDataManager {
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<>();

    private WorkerDataManager() {
    }

    public static void update(
            UUID villagerId,
            int wheat,
            int seeds,
            ItemStack hoe,
            boolean waterBucket,
            int emptyBuckets,
            String taskName
    ) {
        // The hoe is copied so later changes to the villager's own stack do not alter the stored
        // snapshot; entries are only ever added or replaced.
        SNAPSHOTS.put(villagerId, new Snapshot(
                wheat,
                seeds,
                hoe.copy(),
                waterBucket,
                emptyBuckets,
                taskName
        ));
    }

    public static Optional<Snapshot> get(UUID villagerId) {
        return Optional.ofNullable(SNAPSHOTS.get(villagerId));
    }

    public record Snapshot(
            int wheat,
            int seeds,
            ItemStack hoe,
            boolean waterBucket,
            int emptyBuckets,
            String taskName
    ) {
    }
}
