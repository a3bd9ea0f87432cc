package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.registry.ManorfolkAttachments;

import net.minecraft.world.entity.npc.Villager;

/**
 * Per-worker chopping cycle tracker. Stores the stroke length a cycle was started with and the
 * game time it started, so the swing animation can follow the work timing.
 */
public final class WorkerChopping {
    /**
     * Timings in animation ticks for a nominal 32-tick stroke. Impact lands at tick 20.
     */
    public static final int IMPACT_TICK = 20;
    public static final int DURATION = 32;

    private WorkerChopping() {
    }

    /** Records that a fresh chop at {@code strokeTicks} has just begun. */
    public static void start(Villager worker, int strokeTicks) {
        worker.setData(ManorfolkAttachments.CHOP_STROKE_TICKS, strokeTicks);
        worker.setData(ManorfolkAttachments.CHOP_STARTED, worker.level().getGameTime());
    }

    /** Drops any in-flight chop animation state. */
    public static void cancel(Villager worker) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.CHOP_STARTED.get());
        // -1 marks "no cycle". It is written only over an existing active value.
        if (started == null || started < 0L) {
            return;
        }

        worker.setData(ManorfolkAttachments.CHOP_STARTED, -1L);
    }

    /**
     * Animation tick at which a stroke of {@code strokeTicks} lands its impact, scaled from the
     * nominal cycle length.
     */
    public static int impactTick(int strokeTicks) {
        // Example: a 16-tick stroke gives round(20 * 16 / 32) = 10.
        return Math.round(IMPACT_TICK * strokeTicks / (float) DURATION);
    }

    /**
     * Animation tick for the active cycle, or {@code -1} when none is running. The tick is scaled
     * so a shorter stroke plays the swing faster.
     */
    public static float age(Villager worker, float partialTick) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.CHOP_STARTED.get());
        if (started == null || started < 0L) {
            return -1.0F;
        }

        Integer stroke = worker.getExistingDataOrNull(ManorfolkAttachments.CHOP_STROKE_TICKS.get());
        // A shorter stroke plays faster. For a 16-tick stroke the scale is 2, so 5 game ticks in
        // gives age 10. A missing or non-positive stroke uses 1.
        float scale = stroke == null || stroke <= 0 ? 1.0F : DURATION / (float) stroke;
        return Math.max(0.0F, worker.level().getGameTime() - started + partialTick) * scale;
    }

    /**
     * Vertical offset of the swing: raised during the wind-up, dropped by the impact tick, then a
     * small rebound. Zero outside the cycle.
     */
    public static float lift(float age) {
        if (age < 0.0F || age > DURATION) {
            return 0.0F;
        }

        // Phases: rise to 1 over 0–16, drop to 0 by 20, rebound to 0.12 by 24, settle to 0 by 32.
        if (age < 16.0F) {
            return smooth(age / 16.0F);
        }

        if (age < 20.0F) {
            return 1.0F - smooth((age - 16.0F) / 4.0F);
        }

        if (age < 24.0F) {
            return 0.12F * smooth((age - 20.0F) / 4.0F);
        }

        return 0.12F * (1.0F - smooth((age - 24.0F) / 8.0F));
    }

    /**
     * Smoothstep, 3v² − 2v³. It maps 0 to 0 and 1 to 1 with zero slope at both ends.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }
}
