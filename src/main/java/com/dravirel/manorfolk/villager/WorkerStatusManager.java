/*
 * Stores a villager's current WorkerStatus as its id string in the villager's persistent data, so
 * it is saved with the entity; set updates the farm registry only when the value actually changes.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.field.FarmRegistry;

import net.minecraft.world.entity.npc.Villager;

public final class WorkerStatusManager {
    private static final String STATUS_TAG = "ManorfolkWorkerStatus";

    private WorkerStatusManager() {
    }

    public static WorkerStatus get(Villager villager) {
        return WorkerStatus.byId(villager.getPersistentData().getString(STATUS_TAG));
    }

    public static void set(Villager villager, WorkerStatus status) {
        if (get(villager) != status) {
            villager.getPersistentData().putString(STATUS_TAG, status.id());
            FarmRegistry.updateWorker(villager);
        }
        // Runs on every call, even when the status is unchanged.
        WorkerProblemNotifier.notifySteward(villager, status);
    }
}
