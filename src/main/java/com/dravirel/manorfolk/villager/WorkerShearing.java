/*
 * Tracks a worker's shearing motion from a start game time and a length, both stored on the
 * worker. start writes both values, and cancel sets the start to -1 so age reports idle. age gives
 * the render clock: snip turns it into blade closure, and snipsAt marks the whole ticks where a
 * cut lands.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.registry.ManorfolkAttachments;

import net.minecraft.world.entity.npc.Villager;

/**
 * Timing of a worker's shearing body motion.
 */
public final class WorkerShearing {
    public static final int SNIP = 12;

    private WorkerShearing() {
    }

    public static void start(Villager worker, int ticks) {
        worker.setData(ManorfolkAttachments.SHEAR_TICKS, ticks);
        worker.setData(ManorfolkAttachments.SHEAR_STARTED, worker.level().getGameTime());
    }

    public static void cancel(Villager worker) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.SHEAR_STARTED.get());
        if (started != null && started >= 0) {
            worker.setData(ManorfolkAttachments.SHEAR_STARTED, -1L);
        }
    }

    /** Animation clock (ticks since start, extended by partial tick), -1 when idle or expired. */
    public static float age(Villager worker, float partialTick) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.SHEAR_STARTED.get());
        if (started == null || started < 0) {
            return -1f;
        }
        Integer ticks = worker.getExistingDataOrNull(ManorfolkAttachments.SHEAR_TICKS.get());
        float age = Math.max(0f, worker.level().getGameTime() - started + partialTick);
        // The clock runs five ticks past the stored length before reporting idle, and it never
        // expires when no length is stored.
        return ticks == null || age <= ticks + 5 ? age : -1f;
    }

    /** Shear closure within one snip: 0 open, 1 fully closed. */
    public static float snip(float age) {
        if (age < 0) {
            return 0f;
        }
        float phase = (age % SNIP) / SNIP;
        // Closes over the first quarter of the cycle and reopens over the rest. Age 15 gives phase
        // 3/12 = 0.25, which is fully closed and lines up with snipsAt at 3, 15, 27.
        return phase < 0.25f ? phase / 0.25f : 1f - (phase - 0.25f) / 0.75f;
    }

    public static boolean snipsAt(long age) {
        return age > 0 && age % SNIP == 3;
    }
}
